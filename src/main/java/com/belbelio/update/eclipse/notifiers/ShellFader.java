package com.belbelio.update.eclipse.notifiers;

import org.eclipse.swt.widgets.Shell;

/**
 * Fades a shell's alpha between 0 and 255 in steps of 10, one step every 100 ms. A full fade takes
 * 26 steps, about 2.5 seconds.
 */
public class ShellFader {

	private static final int ALPHA_MIN = 0x00;
	private static final int ALPHA_MAX = 0xff;
	private static final int ALPHA_STEP_AMOUNT = 10;
	private static final int ALPHA_STEP_INTERVAL = 100;

	private final Shell shell;
	private final Runnable runner;
	/**
	 * The sign gives the direction: positive fades in, negative fades out, zero means idle.
	 */
	private volatile int alphaStep = 0;

	public ShellFader(final Shell shell, boolean fadedInByDefault) {
		this.shell = shell;

		runner = new Runnable() {
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				int curAlpha = shell.getAlpha();
				curAlpha += alphaStep;

				if (curAlpha <= ALPHA_MIN) {
					curAlpha = ALPHA_MIN;
					alphaStep = 0;
				} else if (curAlpha >= ALPHA_MAX) {
					curAlpha = ALPHA_MAX;
					alphaStep = 0;
				}
				shell.setAlpha(curAlpha);

				// Reaching either limit sets the step to zero, which ends the timer chain. The
				// completion callbacks run after that.
				if (alphaStep != 0) {
					shell.getDisplay().timerExec(ALPHA_STEP_INTERVAL, runner);
				}
				if (curAlpha == ALPHA_MIN) {
					fadeOutComplete();
				}
				if (curAlpha == ALPHA_MAX) {
					fadeInComplete();
				}
			}
		};
		shell.setAlpha(fadedInByDefault ? ALPHA_MAX : ALPHA_MIN);
	}

	public void fadeIn() {
		// A call while a fade-in is already running is ignored.
		if (alphaStep > 0) {
			return;
		}

		alphaStep = ALPHA_STEP_AMOUNT;
		shell.getDisplay().asyncExec(runner);
	}

	public void fadeOut() {
		if (alphaStep < 0) {
			return;
		}

		alphaStep = -ALPHA_STEP_AMOUNT;
		shell.getDisplay().asyncExec(runner);
	}

	/**
	 * Overriding this method allows the caller of fadeIn() to
	 * perform an action after the fade ends
	 */
	public void fadeInComplete() {
		// NOOP
	}

	/**
	 * Overriding this method allows the caller of fadeOut() to
	 * perform an action after the fade ends
	 */
	public void fadeOutComplete() {
		// NOOP
	}
}
