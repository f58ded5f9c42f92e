/*
 * Builds a borderless, always-on-top popup in the bottom-right corner of a parent shell, showing
 * an info icon, a title, config and close buttons, and a message that may contain links. fadeOpen
 * shows the popup transparent and fades it in through a ShellFader. Once it is fully visible, a
 * 15-second timer starts a fade-out, and the popup ends hidden but not disposed. While fading out,
 * the mouse entering the popup reverses the fade. Listeners on the parent keep the popup in place
 * until it is disposed, and each font and recoloured icon it creates is disposed with its control.
 */
package com.belbelio.update.eclipse.notifiers;

import com.belbelio.update.eclipse.Messages;
import com.belbelio.update.eclipse.UpdatePlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TooltipNotifierWidget {

	private static final String PREFERENCE_PAGE_ID = "com.belbelio.update.preferences.UpdatesPreferencePage";
	private static final String CLOSE_ICON_RESOURCE = "icons/close.png";
	private static final String CONFIG_ICON_RESOURCE = "icons/config.png";

	/**
	 * Milliseconds between the end of a fade-in and the start of the automatic fade-out.
	 */
	private static final int AUTO_CLOSE_TIME_MS = 15000;
	private static final int BORDER_WIDTH = 1;

	private final Shell shell;
	private final ShellFader fader;

	private final Color foregroundColor;
	private final Color backgroundColor;

	public TooltipNotifierWidget(final Shell parentShell,
			String title, String message) {
		// All three arguments are checked before any widget is created, so a rejected call leaves
		// nothing behind.
		if (parentShell == null) {
			throw new IllegalArgumentException(
					"parentShell must not be null");
		}
		if (title == null) {
			throw new IllegalArgumentException(
					"title must not be null");
		}
		if (message == null) {
			throw new IllegalArgumentException(
					"message must not be null");
		}

		// NO_FOCUS lets the popup appear without taking keyboard focus from the workbench window.
		shell = new Shell(parentShell, SWT.ON_TOP | SWT.NO_TRIM | SWT.NO_FOCUS);
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		// Three columns hold the info icon, the title and the toolbar; the message below spans all
		// three.
		shell.setLayout(new GridLayout(3, false));

		foregroundColor = shell.getDisplay().getSystemColor(
				SWT.COLOR_INFO_FOREGROUND);
		backgroundColor = shell.getDisplay().getSystemColor(
				SWT.COLOR_INFO_BACKGROUND);

		shell.setBackground(backgroundColor);

		shell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle area = shell.getClientArea();
				gc.setForeground(foregroundColor);
				gc.setLineWidth(BORDER_WIDTH);
				// Offsets keep the line inside the client area. With width 1 and a 300-pixel-wide
				// area, the rectangle starts at x 0 with width 299, covering pixels 0 to 299.
				gc.drawRectangle(area.x + BORDER_WIDTH - 1, area.y
						+ BORDER_WIDTH - 1, area.width - BORDER_WIDTH, area.height
						- BORDER_WIDTH);
			}
		});

		shell.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent e) {
				// Do nothing
			}

			public void mouseExit(MouseEvent e) {
				// Do nothing
			}

			public void mouseEnter(MouseEvent e) {
				// fader is assigned further down in the constructor; mouse events arrive only
				// after the constructor returns, so it is set by then.
				fader.fadeIn();
			}
		});

		Label infoControl = new Label(shell, SWT.NONE);
		infoControl.setImage(shell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		infoControl.setLayoutData(GridDataFactory.fillDefaults().create());

		Label titleControl = new Label(shell, SWT.NONE);
		titleControl.setForeground(foregroundColor);
		titleControl.setText(title);
		// Heights are truncated to int, so a 10-point font becomes 15 points and a 9-point font
		// becomes 13.
		setFontScale(titleControl, 1.5);
		titleControl.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());

		ToolBar toolbar = new ToolBar(shell, SWT.NO_FOCUS);
		toolbar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).create());

		ToolItem configControl = new ToolItem(toolbar, SWT.NONE);
	    Image configIcon = createIconFromResource(toolbar, CONFIG_ICON_RESOURCE);
	    configControl.setImage(configIcon);
	    configControl.setToolTipText(Messages.CONFIG_ICON_TOOLTIP);
	    configControl.addSelectionListener(new SelectionListener() {			
			public void widgetSelected(SelectionEvent event) {
				// The popup is hidden before the preference dialog opens, so it does not sit on
				// top of the dialog.
				closeShell();
				openUpdatePreferences();			
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing as there is no meaningful default selection
			}
		});
		
		ToolItem closeControl = new ToolItem(toolbar, SWT.NONE);
		Image closeIcon = createIconFromResource(toolbar, CLOSE_ICON_RESOURCE);
		closeControl.setImage(closeIcon);
		closeControl.setToolTipText(Messages.CLOSE_ICON_TOOLTIP);
		closeControl.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				closeShell();				
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// Do nothing
			}
		});

		Link messageControl = new Link(shell, SWT.NONE);
		messageControl.setForeground(foregroundColor);
		messageControl.setText(message);
		messageControl.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
		messageControl.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				// event.text is the clicked anchor's target, which the operating system opens with
				// its default handler before the popup hides.
				Program.launch(event.text);
				closeShell();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				// Do nothing
			}
		});

		// The size must be set before updateShellLocation, which places the popup using that size.
		shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		updateShellLocation(parentShell);

		// Starting at minimum alpha keeps the shell invisible until fadeOpen or open shows it.
		fader = new ShellFader(shell, false) {
			public void fadeInComplete() {
				shell.getDisplay().timerExec(AUTO_CLOSE_TIME_MS,
						new Runnable() {
							public void run() {
								// The popup may have been disposed during the 15-second wait, so
								// the fade-out is skipped then.
								if (shell.isDisposed()) {
									return;
								}
								fader.fadeOut();
							}
						});
			}
			public void fadeOutComplete() {
				// Hides the shell without disposing it. The shell is disposed by dispose() or
				// together with its parent.
				closeShell();
			}
		};

		// The same listener handles both moves and resizes, since either changes the parent's
		// bottom-right corner.
		final Listener parentMoveListener = new Listener() {
			public void handleEvent(Event event) {
				updateShellLocation(parentShell);
			}
		};
		parentShell.addListener(SWT.Move, parentMoveListener);
		parentShell.addListener(SWT.Resize, parentMoveListener);

		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// If the parent is already gone, its listeners went with it, and calls on a
				// disposed widget would throw.
				if (parentShell.isDisposed()) {
					return;
				}
				parentShell.removeListener(SWT.Move, parentMoveListener);
				parentShell.removeListener(SWT.Resize, parentMoveListener);
			}
		});
	}

	public void fadeOpen() {
		shell.setAlpha(0x00);
		shell.setVisible(true);
		fader.fadeIn();
	}

	/**
	 * Shows the popup fully opaque without the fader, so fadeInComplete never runs and no
	 * auto-close timer starts.
	 */
	public void open() {
		shell.setAlpha(0xff);
		shell.setVisible(true);		
	}

	/**
	 * Disposes the popup, and with it its fonts, icons and listeners on the parent.
	 */
	public void dispose() {
		shell.dispose();
	}

	private void openUpdatePreferences() {
		Shell activeShell = Display.getDefault().getActiveShell();
		PreferencesUtil
				.createPreferenceDialogOn(activeShell, PREFERENCE_PAGE_ID,
						null, null).open();
	}	
	
	/**
	 * Hides the popup only; calls after disposal do nothing.
	 */
	private void closeShell() {
		if (shell.isDisposed()) {
			return;
		}
		shell.setVisible(false);
	}

	private void updateShellLocation(Shell parentShell) {
		if (parentShell.isDisposed() || shell.isDisposed()) {
			return;
		}
		Rectangle parentArea = parentShell.getBounds();
		Point popupSize = shell.getSize();
		int padding = 16;

		// For a parent at (100, 50) of size 1200×800 and a 300×120 popup, this gives x = 100 +
		// 1200 − 300 − 16 = 984 and y = 50 + 800 − 120 − 16 = 714.
		int popupX = parentArea.x + parentArea.width - popupSize.x - padding;
		int popupY = parentArea.y + parentArea.height - popupSize.y - padding;
		shell.setLocation(popupX, popupY);
	}

	/**
	 * Produces an icon in the info foreground colour. It fills an image of the resource's size
	 * with that colour and takes only the resource image's alpha channel as transparency. Both
	 * intermediate images are disposed once their data is copied, and the returned icon is
	 * disposed with the given control.
	 */
	private Image createIconFromResource(Control control, String resource) {
		Image mask = AbstractUIPlugin.imageDescriptorFromPlugin(
				UpdatePlugin.PLUGIN_ID, resource).createImage();
		Image base = new Image(control.getDisplay(), mask.getBounds());
		GC gc = new GC(base);
		gc.setBackground(foregroundColor);
		gc.fillRectangle(base.getBounds());
		gc.dispose();

		ImageData baseData = base.getImageData();
		ImageData maskData = mask.getImageData();

		baseData.alphaData = maskData.alphaData;
		mask.dispose();
		base.dispose();

		final Image icon = new Image(control.getDisplay(), baseData);
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (icon != null){
					icon.dispose();
				}
			}
		});
		return icon;
	}

	private static void setFontScale(Control control, double scale) {
		FontData[] fontData = control.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			// Each FontData entry is scaled, and the new Font is disposed together with the
			// control that uses it.
			fontData[i].setHeight((int) (fontData[i].getHeight() * scale));
		}
		final Font newFont = new Font(control.getDisplay(), fontData);
		control.setFont(newFont);
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				newFont.dispose();
			}
		});
	}
}
