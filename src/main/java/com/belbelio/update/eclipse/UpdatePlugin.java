/*
 * Runs a background update check inside the Eclipse workbench. On bundle start it loads
 * plugin.properties and, if the enabled preference is set, builds an UpdateMonitor that compares
 * the installed distribution's product with one fetched over HTTP and parsed as XML. It then
 * schedules a MonitorJob after a delay taken from a persisted check timestamp. A preference
 * listener starts or stops that job when the enabled flag changes, and stop() removes the listener
 * and cancels the job. Updates found are shown through a WorkbenchUpdateNotifier, and every
 * setting is read from system properties first, then from plugin.properties.
 */
package com.belbelio.update.eclipse;

import com.belbelio.ds.DSPlugin;
import com.belbelio.update.Product;
import com.belbelio.update.eclipse.notifiers.WorkbenchUpdateNotifier;
import com.belbelio.update.eclipse.preferences.PreferenceConstants;
import com.belbelio.update.expiry.CheckTimestamp;
import com.belbelio.update.expiry.PersistantCheckTimestamp;
import com.belbelio.update.monitor.ContextAwareHttpLocation;
import com.belbelio.update.monitor.DistributionProductProvider;
import com.belbelio.update.monitor.HttpProductDefinitionProvider;
import com.belbelio.update.monitor.MonitorContext;
import com.belbelio.update.monitor.MonitorException;
import com.belbelio.update.monitor.ProductDefinitionParser;
import com.belbelio.update.monitor.ProductDefinitionProvider;
import com.belbelio.update.monitor.ProductProvider;
import com.belbelio.update.monitor.SimpleProductProvider;
import com.belbelio.update.monitor.UpdateListener;
import com.belbelio.update.monitor.UpdateMonitor;
import com.belbelio.update.monitor.XmlProductDefinitionParser;
import com.belbelio.update.notify.UpdateNotifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UpdatePlugin extends AbstractUIPlugin implements IStartup {

	public static final String PLUGIN_ID = "com.belbelio.update";
	private static final String PROPERTIES_FILE = "/com/belbelio/update/eclipse/plugin.properties";
	/**
	 * These debug keys, like every key read through getProperty, can be overridden by a JVM system
	 * property of the same name.
	 */
	private static final String AVAILABLE_PRODUCT_LOCATION = "com.belbelio.debug.available.product.location";
	private static final String MONITOR_INTERVAL = "com.belbelio.debug.monitor.interval";
	private static final String LOG_EXCEPTIONS = "com.belbelio.debug.monitor.log.exceptions";
	private static final String TIMESTAMP_CACHE_BASE = "com.belbelio.debug.timestamp.cache.base";
	/**
	 * Ten seconds in milliseconds, used in place of the persisted delay when a check is already
	 * due.
	 */
	private static final long INITIAL_DELAY = 10 * 1000;

	/**
	 * Set by start and cleared by stop; EnabledPropertyChangeListener reaches the running plugin
	 * only through getDefault.
	 */
	private static UpdatePlugin instance;

	private Properties properties;
	/**
	 * Gates both logException and logWarning. It is false unless the LOG_EXCEPTIONS property reads
	 * "true" in any letter case, so a missing property silences this logging.
	 */
	private boolean logExceptions;
	private IPropertyChangeListener listener;
	/**
	 * Null whenever no job is scheduled, which makes repeated calls to stopMonitor harmless.
	 */
	private Job monitorJob;

	public static UpdatePlugin getDefault() {
		return instance;
	}

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
		// Must load before the next line, because getProperty falls back to these properties.
		properties = readPluginProperties();
		logExceptions = Boolean.parseBoolean(getProperty(LOG_EXCEPTIONS));
		IPreferenceStore preferences = getPreferenceStore();
		// only do things if we are enabled.
		if (preferences.getBoolean(PreferenceConstants.ENABLED)) {
			startMonitor();
		}
		// The listener is registered only after the stored preference has been checked once, so
		// only later changes go through it.
		listener = new EnabledPropertyChangeListener();		
		preferences.addPropertyChangeListener(listener);		
	}

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = {"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})	
	public void stop(BundleContext context) throws Exception {
		instance = null;
		// Removing the listener before cancelling the job keeps a preference change during
		// shutdown from scheduling a new job.
		getPreferenceStore().removePropertyChangeListener(listener);		
		stopMonitor();
		super.stop(context);
	}

	public void earlyStartup() {
		// do nothing at the moment
	}

	public void logException(Exception e) {
		if (logExceptions) {
			getLog().log(
					new Status(IStatus.ERROR, PLUGIN_ID,
							Messages.UPDATE_PLUGIN_ERROR, e));
		}
	}

	public void logWarning(String message) {
		if (logExceptions) {
			getLog().log(new Status(IStatus.WARNING, PLUGIN_ID, message));
		}
	}

	/**
	 * A system property wins over plugin.properties. For example,
	 * -Dcom.belbelio.debug.monitor.interval=60 replaces the file's value, and a key found in
	 * neither gives null.
	 */
	public String getProperty(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
	
	private void startMonitor() {
		try {
			// The host details must go into the shared context first, because the HTTP location
			// and the XML parser created below both read it. A CoreException or IOException,
			// including a malformed location URL, is logged, and no job is scheduled.
			MonitorContext context = new MonitorContext();

			populateContext(context);

			ProductProvider installedProductProvider = createInstalledProductProvider();
			ProductProvider availableProductProvider = createAvailableProductProvider(context);
			UpdateMonitor monitor = new UpdateMonitor(context,
					installedProductProvider, availableProductProvider);
			monitor.addUpdateListener(new UpdateNotificationListener(new WorkbenchUpdateNotifier()));
			CheckTimestamp timestamp = new PersistantCheckTimestamp(
					getTimestampCacheDirectory(),
					getMonitorInterval());
			// A non-positive remaining time means a check is due, and it becomes the fixed
			// ten-second delay; otherwise the job waits exactly the remaining milliseconds.
			long delay = timestamp.remaining(System.currentTimeMillis());
			monitorJob = new MonitorJob(monitor, timestamp);
			monitorJob.schedule(delay <= 0 ? INITIAL_DELAY : delay);
		} catch (CoreException e) {
			logException(e);
		} catch (IOException e) {
			logException(e);
		}
	}
	
	private void stopMonitor() {
		if (monitorJob != null){
			monitorJob.cancel();
			monitorJob = null;
		}
	}
	
	/**
	 * Reads the bundled properties from the classpath; the finally block closes the stream whether
	 * or not load succeeds.
	 */
	private Properties readPluginProperties() throws IOException {
		InputStream input = getClass().getResourceAsStream(PROPERTIES_FILE);
		try {
			Properties p = new Properties();
			p.load(input);
			return p;
		} finally {
			input.close();
		}
	}

	private void populateContext(MonitorContext context) throws CoreException {
		IStringVariableManager manager = VariablesPlugin.getDefault()
				.getStringVariableManager();
		// do not modify these lines without fully understanding what could
		// happen
		String env = manager.performStringSubstitution(new StringBuilder()
				.append("${system_property:os.name}").append("_")
				.append("${system_property:os.version}").append("_")
				.append(getOSArch()).toString());
		String lang = manager.performStringSubstitution("${system:NL}"
				+ "_${system_property:user.timezone}");

		// These entries are what the context-aware HTTP location and the parser can read. env
		// expands to the OS name, OS version and architecture joined by underscores, and lang to
		// the NL value and the timezone. toolkit is null when ARM_DS_TOOLKIT_KEY is unset.
		context.put("host-environment", env);
		context.put("host-locale", lang);
		context.put("toolkit", System.getenv("ARM_DS_TOOLKIT_KEY"));
	}

	/**
	 * Returns the first non-empty value of DS_PROCESSOR_ARCHITECTURE, PROCESSOR_ARCHITEW6432 and
	 * PROCESSOR_ARCHITECTURE. Failing all three, it returns an unexpanded os.arch variable
	 * reference, which becomes a value only because populateContext passes the result through
	 * performStringSubstitution.
	 */
	private String getOSArch() {
		String arch = System.getenv("DS_PROCESSOR_ARCHITECTURE");
		if (arch == null || arch.isEmpty()) {
			arch = System.getenv("PROCESSOR_ARCHITEW6432");
			if (arch == null || arch.isEmpty()) {
				arch = System.getenv("PROCESSOR_ARCHITECTURE");
				if (arch == null || arch.isEmpty()) {
					arch = "${system_property:os.arch}";
				}				
			}
		}
		return arch;
	}
	
	private ProductProvider createInstalledProductProvider() throws CoreException {
		return new DistributionProductProvider(DSPlugin.getInstance().getDistributionInformation());				
	}

	private ProductProvider createAvailableProductProvider(
			MonitorContext context) throws MalformedURLException {
		// The location must be a full URL; otherwise the URL constructor below throws
		// MalformedURLException, which startMonitor logs.
		String locationString = getProperty(AVAILABLE_PRODUCT_LOCATION);

		URL location = new URL(locationString);

		ProductDefinitionProvider definitionProvider = new HttpProductDefinitionProvider(
				new ContextAwareHttpLocation(location, context));
		ProductDefinitionParser parser = new XmlProductDefinitionParser(context);
		return new SimpleProductProvider(definitionProvider, parser);
	}

	private long getMonitorInterval() {
		String intervalString = getProperty(MONITOR_INTERVAL);

		// The property holds seconds. For example, "86400" becomes 86,400,000 ms, the interval the
		// timestamp uses and the job reschedules with.
		return Long.parseLong(intervalString) * 1000;
	}

	/**
	 * Resolves to <user config dir>/<TIMESTAMP_CACHE_BASE property>/com.belbelio.update. If the
	 * directory cannot be created, this only logs a warning and still returns the path.
	 */
	private File getTimestampCacheDirectory() throws CoreException {
		File cacheDirectory = DSPlugin.getInstance()
				.getDistributionInformation().getUserConfigDir();
		cacheDirectory = new File(cacheDirectory, getProperty(TIMESTAMP_CACHE_BASE));
		cacheDirectory = new File(cacheDirectory, UpdatePlugin.PLUGIN_ID);
		// Checking existence first means an existing directory, for which mkdirs returns false,
		// does not trigger the warning.
		if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
			logWarning(Messages.UNABLE_TO_CREATE_CACHE_DIR);
		}
		return cacheDirectory;
	}

	/**
	 * A system job at DECORATE priority that reschedules itself after every run that was not
	 * cancelled.
	 */
	private class MonitorJob extends Job {

		private final UpdateMonitor monitor;
		private final CheckTimestamp timestamp;

		public MonitorJob(UpdateMonitor monitor, CheckTimestamp timestamp) {
			super("Update monitor");
			this.monitor = monitor;
			this.timestamp = timestamp;
			// A system job is not shown in the progress views, and DECORATE gives it the lowest
			// scheduling priority.
			setSystem(true);
			setPriority(Job.DECORATE);
		}

		/**
		 * The parameter named monitor is the progress monitor and hides the field, so the
		 * UpdateMonitor is reached as this.monitor.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			try {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					this.monitor.checkForUpdate();
				} catch (MonitorException e) {
					// logged when asked; the check runs again after the next interval
					logException(e);
				}
				// The stamp is written after a failed check too, so the next start counts its
				// delay from this attempt.
				if (!timestamp.stamp(System.currentTimeMillis())) {
					logWarning(Messages.UNABLE_TO_PERSIST_CHECK_TIMESTAMP);
				}
			} finally {
				// Queues the next check one interval later, whatever the outcome of this check,
				// unless stopMonitor cancelled the job.
				if (!monitor.isCanceled()) {
					this.schedule(timestamp.interval());
				}
			}
			// OK is returned even when the check failed, because failures are reported only
			// through the log.
			return Status.OK_STATUS;
		}
	}
	
	private static class EnabledPropertyChangeListener implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			// only care about the enabled preference...
			if (!PreferenceConstants.ENABLED.equals(event.getProperty())) {
				return;
			}
			
			// Enabling starts a new job through the shared plugin instance; disabling cancels the
			// current one.
			boolean enabled = (Boolean) event.getNewValue();
			if (enabled) {
				UpdatePlugin.getDefault().startMonitor();
			} else {
				UpdatePlugin.getDefault().stopMonitor();
			}			
		}
	}
	
	/**
	 * Adapts monitor callbacks to the notifier, handing each product reported as an available
	 * update to notify unchanged.
	 */
	private static class UpdateNotificationListener implements UpdateListener {

		private final UpdateNotifier notifier;
		
		public UpdateNotificationListener(UpdateNotifier notifier) {
			this.notifier = notifier;
		}
		
		public void updateAvailable(Product product) {
			notifier.notify(product);
		}
		
	}
}
