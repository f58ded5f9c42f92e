/*
 * Shows an update notice in the Eclipse workbench when told of a newer product. notify passes the
 * work to the SWT UI thread, builds a popup message from the product's version, replaces any
 * earlier popup, adds a small icon to the bottom trim of the first workbench window once,
 * refreshes the icon's tooltip and fades the popup in. The popup and the trim item are static
 * fields, so every instance shares them, and clicking the icon reopens whichever popup was built
 * last.
 */
package com.belbelio.update.eclipse.notifiers;

import com.belbelio.update.Product;
import com.belbelio.update.eclipse.Messages;
import com.belbelio.update.eclipse.UpdatePlugin;
import com.belbelio.update.notify.UpdateNotifier;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.layout.ITrimManager;
import org.eclipse.ui.internal.layout.IWindowTrim;

public class WorkbenchUpdateNotifier implements UpdateNotifier
{
	// Shared by every notifier: the trim item outlives the notifier that added it, and its icon
	// reopens the latest tooltip.
	private static UpdateNotificationTrim trim;
	private static TooltipNotifierWidget notifier;
	
	private class UpdateNotificationTrim implements IWindowTrim {
		public static final String ID = "com.belbelio.update.eclipse.notifier";
		
		private final UpdateLabel label;
		
		public UpdateNotificationTrim(Composite parent, int size) {
			this.label = new UpdateLabel(parent, size);
		}

		public Control getControl() {
			return label;
		}

		public String getId() {
			return ID;
		}

		public String getDisplayName() {
			return Messages.NOTIFICATION_TRIM_NAME;
		}

		public int getHeightHint() {
			return SWT.DEFAULT;
		}

		public int getWidthHint() {
			return SWT.DEFAULT;
		}

		public int getValidSides() {
			return SWT.BOTTOM;
		}

		public void handleClose() {
			label.dispose();
		}

		public void dock(int dropSide) {}

		public boolean isCloseable() {
			return false;
		}

		public boolean isResizeable() {
			return false;
		}
		
		public void text(String text) {
			label.text(text);
		}
		
		/**
		 * The icon image is created per label and freed by a dispose listener, because an SWT
		 * Image holds a native resource that disposing the widget showing it does not release.
		 */
		private class UpdateLabel extends Composite {
			private static final String ICON = "icons/update.gif";

			private final Label label;
			
			public UpdateLabel(Composite parent, int size) {
				super(parent, SWT.NONE);
				
				ImageDescriptor image = ImageDescriptor.createFromURL(
						UpdatePlugin.getDefault().getBundle().getResource(ICON));
				label = new Label(this, SWT.CENTER);
				final Image icon = image.createImage();
				label.setImage(icon);
				label.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						icon.dispose();
					}
				});
				label.setBounds(0, 0, size, size);
				label.addMouseListener(new NotifierOpener());
			}
			
			public void text(String text) {
				label.setToolTipText(text);
			}
		}
		
		private class NotifierOpener extends MouseAdapter {
			@Override
			public void mouseUp(MouseEvent event) {
				// notify always assigns notifier before it creates the trim, so any click on the
				// icon finds a popup to open.
				notifier.open();	
			}
		}
	}
	
	@Override
	public void notify(final Product product) {
		// Without a running workbench there are no windows to show the notice in, so the call does
		// nothing.
		if(!PlatformUI.isWorkbenchRunning()) {
			return;
		}

		Display display = Display.getDefault();
		// SWT widgets may only be touched on the display's UI thread; asyncExec queues the work
		// there and returns at once, so notify can be called from a background thread.
		display.asyncExec(new Runnable() {
			public void run() {

				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				if(windows == null || windows.length < 1) {
					return;
				}
				IWorkbenchWindow iWindow = windows[0];
				// The trim manager is reachable only through the internal WorkbenchWindow class;
				// any other window implementation gets no notice.
				if(!(iWindow instanceof WorkbenchWindow)) {
					return;
				}
				WorkbenchWindow window = (WorkbenchWindow) iWindow;

				ITrimManager manager = window.getTrimManager();


				// Create a notifier
				String userURL = Messages.DOWNLOAD_URL;
				// Message argument 1 is the download address without its query, e.g. "base?src=x"
				// becomes "base"; argument 0 is the full address, arguments 2 and 3 the major and
				// minor version.
				int paramStart = userURL.indexOf('?');
				if( paramStart != -1 ) {
					userURL = userURL.substring(0, paramStart);
				}
				String message = NLS.bind(Messages.NOTIFIER_MESSAGE, new Object[] {
						Messages.DOWNLOAD_URL,
						userURL,
						Integer.toString(product.version().major()),
						Integer.toString(product.version().minor())});

				// No window is active while the user works in another application; the first one
				// takes the popup then.
				IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell shell = (activeWindow != null ? activeWindow : iWindow).getShell();
				if (notifier != null) {
					// Only the latest popup can be reopened, so the one it replaces is freed.
					notifier.dispose();
				}
				notifier = new TooltipNotifierWidget(shell, Messages.NOTIFIER_TITLE, message);


				// Create a small icon for the notifier or find it
				if(manager.getTrim(UpdateNotificationTrim.ID) == null) {
					final int size = getBottomTrimHeight(manager);
					trim = new UpdateNotificationTrim(iWindow.getShell(), size);
					window.addToTrim(trim, SWT.BOTTOM);
					manager.forceLayout();
				}
				
				trim.text(NLS.bind(Messages.ICON_NOTIFICATION_MESSAGE, new Object[] {
						product.name(),
						Integer.toString(product.version().major()),
						Integer.toString(product.version().minor())}));

				// Open the notifier
				notifier.fadeOpen();
			}
		});
	}


	/**
	 * Returns the tallest bottom trim control, e.g. controls of 22 and 24 pixels give 24, or 0
	 * with no bottom trim; the icon label is then sized as a square of that height.
	 */
	private int getBottomTrimHeight(ITrimManager manager) {
		int height = 0;
		
		@SuppressWarnings("deprecation")
		List<IWindowTrim> items = manager.getAreaTrim(SWT.BOTTOM);
		for(Iterator<IWindowTrim> i = items.iterator(); i.hasNext();) {
			IWindowTrim item = i.next();
			int itemHeight = item.getControl().getSize().y;
			if(itemHeight > height) {
				height = itemHeight;
			}
		}
		
		return height;
	}
}
