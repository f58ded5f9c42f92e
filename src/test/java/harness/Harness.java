package harness;

import com.belbelio.update.eclipse.Messages;
import com.belbelio.update.eclipse.UpdatePlugin;
import com.belbelio.update.eclipse.preferences.PreferenceConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.layout.IWindowTrim;

/**
 * Installed by WorkbenchIT alone: looks at the notification from inside the workbench, turns the
 * check off and on, prints what it saw and closes the workbench.
 */
public class Harness implements IStartup {

	private final Set<Shell> seen = new HashSet<>();
	private boolean found;
	private int popups;

	public void earlyStartup() {
		Display display = PlatformUI.getWorkbench().getDisplay();
		try {
			System.out.println("harness: popup " + awaitPopup(display));
			display.syncExec(() -> {
				IWindowTrim trim = ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
						.getTrimManager().getTrim("com.belbelio.update.eclipse.notifier");
				System.out.println("harness: tooltip " + ((Composite) trim.getControl()).getChildren()[0].getToolTipText());
			});
			IPreferenceStore store = UpdatePlugin.getDefault().getPreferenceStore();
			// Turned off while a check runs (WorkbenchIT's server answers slowly); that check still
			// notifies, and its popup is seen here, so the one after "on" is new.
			Job check = awaitRunningCheck();
			store.setValue(PreferenceConstants.ENABLED, false);
			check.join();
			awaitPopup(display);
			System.out.println("harness: jobs when off " + monitorJobs().size());
			store.setValue(PreferenceConstants.ENABLED, true);
			System.out.println("harness: jobs when on " + monitorJobs().size());
			System.out.println("harness: popup again " + awaitPopup(display));
			// A popup that a later one replaces is disposed.
			System.out.println("harness: popups " + popups);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	private boolean awaitPopup(Display display) throws InterruptedException {
		found = false;
		for (int i = 0; i < 120 && !found; i++) {
			Thread.sleep(500);
			display.syncExec(() -> {
				popups = 0;
				for (Shell shell : display.getShells()) {
					for (Control child : shell.getChildren()) {
						if (child instanceof Label && Messages.NOTIFIER_TITLE.equals(((Label) child).getText())) {
							popups++;
							found |= shell.isVisible() && seen.add(shell);
						}
					}
				}
			});
		}
		return found;
	}

	private static Job awaitRunningCheck() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			for (Job job : monitorJobs()) {
				if (job.getState() == Job.RUNNING) {
					return job;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static List<Job> monitorJobs() {
		List<Job> jobs = new ArrayList<>();
		for (Job job : Job.getJobManager().find(null)) {
			if ("Update monitor".equals(job.getName())) {
				jobs.add(job);
			}
		}
		return jobs;
	}
}
