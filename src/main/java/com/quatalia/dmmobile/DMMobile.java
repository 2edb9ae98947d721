/*
 * Runs the download manager as a MIDlet and routes every menu command to a screen change or a call
 * on the command dispatcher. On first start, startApp sets up the context, object store and
 * logger, then shows a splash WaitScreen whose StartupListener runs initialize to build the core,
 * the directory and the menus, and pushes the main screen when that finishes. The command classes
 * in this package call executeAction or one of its confirm and wait variants with a UI action
 * constant. Their replace flag chooses between displaying a screen in place of the current one and
 * pushing it onto the shared ScreenManager. Most screens are cached in instance fields. The
 * midlet, directory, version, screen manager and dispatcher are static, so the command classes can
 * reach them.
 */
package com.quatalia.dmmobile;

import javax.microedition.midlet.MIDlet;

import unnamed.AboutScreen;
import unnamed.AddDownloadScreen;
import unnamed.Alert;
import unnamed.AppContext;
import unnamed.ChoiceItem;
import unnamed.CommandDispatcher;
import unnamed.ConfirmAlert;
import unnamed.DefaultPaths;
import unnamed.Directory;
import unnamed.DirectoryScreen;
import unnamed.Download;
import unnamed.DownloadInfoScreen;
import unnamed.DownloadList;
import unnamed.DownloadParamsScreen;
import unnamed.FeedbackScreen;
import unnamed.FileUtils;
import unnamed.HelpScreen;
import unnamed.ItemListScreen;
import unnamed.LocalizationSupport;
import unnamed.LogScreen;
import unnamed.LogSink;
import unnamed.Logger;
import unnamed.MainScreen;
import unnamed.MediaController;
import unnamed.Named;
import unnamed.ObjectStore;
import unnamed.OptionsScreen;
import unnamed.PopupMenu;
import unnamed.ProgramOptions;
import unnamed.RecoveryScreen;
import unnamed.ScreenManager;
import unnamed.ThemeFonts;
import unnamed.VersionUtils;
import unnamed.WaitScreen;

/**
 * Top level class in the hierarchy. Controls the lifecycle of the 
 * application, initializes the data structures and creates the
 * user interface.
 *
 */
public class DMMobile extends MIDlet {
	/**
	 * Created when the class loads and handed out by getController; the dispatch calls in this
	 * class go through the static CommandDispatcher.dispatch instead.
	 */
	private static CommandDispatcher controller	= new CommandDispatcher();
	
	/**
	 * Set by pauseApp and cleared at the end of startApp, so a later startApp takes the resume
	 * branch and skips the one-time setup.
	 */
	private boolean paused;

	/**
	 * Identifiers passed to executeAction by the command classes. An identifier that matches no
	 * case in its switch does nothing, while 0 shows a not-implemented alert.
	 */
	public static final int UI_NOT_IMPLEMENTED_ACTION 	= 0,
	                        UI_EXIT_ACTION 				= 1,
	                        UI_ABOUT_ACTION 			= 2,
	                        UI_HELP_ACTION 				= 3,
	                        UI_OPTIONS_ACTION 			= 4,
	                        UI_DIRECTORY_ACTION 		= 5,
	                        UI_ADD_DOWNLOAD_ACTION 		= 6,
	                        UI_RESUME_ACTION 			= 7,
	                        UI_RESUME_ALL_ACTION 		= 8,
	                        UI_PAUSE_ACTION 			= 9,
	                        UI_PAUSE_ALL_ACTION 		= 10,
	                        UI_DELETE_ACTION 			= 11,
	                        UI_DELETE_ALL_ACTION 		= 12,
	                        UI_INFO_ACTION 				= 13,
	                        UI_MENU_ACTION 				= 14,
	                        UI_PARAMS_ACTION 			= 15,
	                        UI_VIEW_LOG_ACTION 			= 16,
	                        UI_DELETE_COMPLETED_ACTION 	= 17,
	                        UI_SELECT_ALL_ACTION 		= 18,
	                        UI_REMOVE_SELECTION_ACTION 	= 19,
	                        UI_FORCED_EXIT_ACTION 		= 20,
	                        UI_FEEDBACK_ACTION          = 21,
	                        UI_OPEN_ACTION              = 22;
	
	/**
	 * If downloads are selected, passes their identifiers to the
	 * core UI dispatcher together with the given command.
	 * 
	 * @param cmdId dispatcher command identifier
	 */
	private void dispatchSelection(int cmdId) {
		int[] downloadIds;
		
		// A null array means nothing is selected, and then nothing is dispatched. Otherwise the
		// int array is wrapped as the single element of an Object array, so the dispatcher
		// receives it as one argument.
		if ((downloadIds = getMainScreen().getSelectedDownloadIds()) != null) {
			CommandDispatcher.dispatch(cmdId, new Object[] {downloadIds});
		}
	}
	
	/**
	 * Shows a confirmation alert requesting confirmation for an action. If it
	 * is confirmed, a <code>WaitScreen</code> is shown while the action
	 * is performed.
	 * 
	 * @param cmdId command indentifier (UI action constant)
	 * @param alertTitle <code>Alert</code> title
	 * @param alertMessage  <code>Alert</code> message
	 * @param waitTitle <code>WaitScreen</code> title
	 * @param waitMessage <code>WaitScreen</code> message
	 * @param replace indicator for action-specific screen replacement
	 */
	public void executeLengthyActionWithConfirmation(int cmdId, 
	                                                 String alertTitle, 
	                                                 String alertMessage,
	                                                 String waitTitle, 
	                                                 String waitMessage,
		                                             boolean replace) {
		// The handler receives this instance, the command, both wait texts and the replace flag,
		// so the confirmed action can run with the same settings as the request.
		ConfirmAlert confirmAlert = new ConfirmAlert(alertTitle, 
				                                     alertMessage, 
				                                     new LengthyActionHandler(this, cmdId, waitTitle, 
				                                     		waitMessage, replace));
		
		// With replace the alert takes the current screen's place; without it the alert is pushed,
		// so the current screen stays beneath it on the ScreenManager stack.
		if (replace)
			confirmAlert.display();
		else
			screenManager.pushScreen(confirmAlert);
	}
	
	/**
	 * Shows a <code>WaitScreen</code> and performs a possibly lengthy action.
	 * 
	 * @param cmdId command indentifier (UI action constant)
	 * @param waitTitle <code>WaitScreen</code> title
	 * @param waitMessage <code>WaitScreen</code> message
	 * @param replace indicator for action-specific screen replacement
	 */
	public void executeLengthyAction(int cmdId, 
	                                 String waitTitle, 
	                                 String waitMessage,
	                                 boolean replace) {
		// Unlike the startup splash, this wait screen gets no image and no cancel label. The
		// callback holds the command and replace flag so it can carry out the action.
		WaitScreen waitDialog = new WaitScreen(waitTitle, 
				                               waitMessage, 
                                               null, 
                                               null, 
                                               new LengthyActionCallback(this, replace, cmdId), 
                                               false);
		
		if (replace)
			waitDialog.display();
		else
			screenManager.pushScreen(waitDialog);
	}
	
	/**
	 * Shows a confirmation alert requesting confirmation for an action. If it
	 * is confirmed, action is performed.
	 * 
	 * @param cmdId command indentifier (UI action constant)
	 * @param alertTitle <code>Alert</code> title
	 * @param alertMessage  <code>Alert</code> message
	 * @param replace indicator for action-specific screen replacement
	 */
	public void executeActionWithConfirmation(int cmdId, 
	                                          String alertTitle, 
	                                          String alertMessage, 
	                                          boolean replace) {
		// Unlike executeLengthyActionWithConfirmation, the callback here gets no wait texts, so
		// the confirmed action runs without a WaitScreen.
		ConfirmAlert confirmAlert = new ConfirmAlert(alertTitle, 
				                                     alertMessage,
				                                     new ActionCallback(this, cmdId, replace));
		
		if (replace)
			confirmAlert.display();
		else
			screenManager.pushScreen(confirmAlert);
	}
	
	/**
	 * Performs an action associated with the specified command identifier and
	 * switches to the appropriate screen, if necessary.
	 * 
	 * @param cmdId command identifier (UI action constant)
	 * @param replace indicator for action-specific screen replacement
	 */
	public void executeAction(int cmdId, boolean replace) {
		// Any exception thrown by an action is caught below, logged, and turned into an error
		// alert that follows the same replace rule as the screens.
		try {
			// the codes passed to the dispatcher are its own, not UI action constants
			switch (cmdId) {
				case UI_OPEN_ACTION:
					int downloadIndex;
					
					// -1 from getDefaultDownloadId means there is no default download, so nothing
					// is opened. The same test guards the info and parameters cases.
					if ((downloadIndex = getMainScreen().getDefaultDownloadId()) != -1) {
						Download download = DownloadList.getInstance().getDownload(downloadIndex);
						
						// Only a completed download is opened, on its own thread so the UI thread
						// is not held up while the file opens.
						if (download.getStatus() == Download.DownloadStatus.COMPLETED) {
							new Thread(new OpenDownloadTask(this, download)).start();
						}
					}
					
					// The pop happens whether or not a file was opened. For example, a paused
					// download with replace set only pops the top screen.
					if (replace) {
						screenManager.popScreen();
					}
					break;
				// Help ignores replace, because showHelpPage always pushes the help screen.
				case UI_HELP_ACTION:
					showHelpPage("help.faq");
					break;
				case UI_ABOUT_ACTION:
					if (replace)
						getAboutScreen().display();
					else
						screenManager.pushScreen(getAboutScreen());
					break;
				case UI_OPTIONS_ACTION:
					// The options screen object is reused, so its options are reloaded on every
					// visit before it is shown.
					getOptionsScreen().loadOptions();
					
					if (replace)
						getOptionsScreen().display();
					else
						screenManager.pushScreen(getOptionsScreen());
					break;
				case UI_DIRECTORY_ACTION:
					// Directory and feedback screens are built fresh on each request rather than
					// cached like the other screens.
					if (replace)
						new DirectoryScreen().display();
					else
						screenManager.pushScreen(new DirectoryScreen());
					break;
				case UI_FEEDBACK_ACTION:
					if (replace) 
						new FeedbackScreen().display();
					else
						screenManager.pushScreen(new FeedbackScreen());
					break;					
				case UI_ADD_DOWNLOAD_ACTION:
					if (replace)
						getAddDownloadScreen().display();
					else
						screenManager.pushScreen(getAddDownloadScreen());
					break;							
				// The download commands below pass the selection or nothing to the dispatcher.
				// With replace they then pop the top screen, so no new screen appears.
				case UI_RESUME_ACTION:
					dispatchSelection(8);
					if (replace) screenManager.popScreen();
					break;						
				case UI_RESUME_ALL_ACTION:
					CommandDispatcher.dispatch(9, null);
					if (replace) screenManager.popScreen();
					break;							
				case UI_PAUSE_ACTION:
					dispatchSelection(2);
					if (replace) screenManager.popScreen();
					break;								
				case UI_PAUSE_ALL_ACTION:
					CommandDispatcher.dispatch(6, null);
					if (replace) screenManager.popScreen();
					break;							
				case UI_DELETE_ACTION:
					dispatchSelection(1);
					if (replace) screenManager.popScreen();
					break;	
					
				case UI_DELETE_ALL_ACTION:
					CommandDispatcher.dispatch(7, null);
					if (replace) screenManager.popScreen();
					break;		
					
				case UI_INFO_ACTION:
					int downloadId;
					if ((downloadId = getMainScreen().getDefaultDownloadId()) != -1) {
						// The info screen is shared, so it is pointed at the default download
						// before it is shown each time.
						getInfoScreen().setDownloadIndex(downloadId);
						
						if (replace)
							getInfoScreen().display();
						else
							screenManager.pushScreen(getInfoScreen());
					} else if (replace) {
						screenManager.popScreen();
					}
					break;										
				case UI_MENU_ACTION:
					// The main menu is always pushed, whatever replace is.
					screenManager.pushScreen(mainMenu);
					break;								
				case UI_PARAMS_ACTION:
					int downloadId2;
					if ((downloadId2 = getMainScreen().getDefaultDownloadId()) != -1) {
						// The parameters screen is likewise shared and loads the chosen download
						// before it is shown.
						getParametersScreen().loadDownload(downloadId2);
						
						if (replace) 
							getParametersScreen().display();
						else
							screenManager.pushScreen(getParametersScreen());
					} else if (replace) {
						screenManager.popScreen();
					}
					break;								
				case UI_VIEW_LOG_ACTION:
					if (replace)
						getLogScreen().display();
					else
						screenManager.pushScreen(getLogScreen());
					break;						
				case UI_DELETE_COMPLETED_ACTION:
					CommandDispatcher.dispatch(11, null);
					if (replace) screenManager.popScreen();
					break;						
				case UI_SELECT_ALL_ACTION:
					// Selection changes stay on the main screen; nothing is sent to the
					// dispatcher.
					getMainScreen().selectAll();
					if (replace) screenManager.popScreen();
					break;								
				case UI_REMOVE_SELECTION_ACTION:
					getMainScreen().clearSelection();
					if (replace) screenManager.popScreen();
					break;	
					
				case UI_FORCED_EXIT_ACTION:
					// A forced exit skips destroyApp, so neither the dispatcher call, the
					// object-store cleanup nor the directory close runs.
					notifyDestroyed();
					break;					
				case UI_EXIT_ACTION:
					// A normal exit cleans up through destroyApp first and only then tells the
					// platform that the MIDlet has ended.
					destroyApp(true);
					notifyDestroyed();
					break;		
					
				case UI_NOT_IMPLEMENTED_ACTION:
					// This alert is always pushed, whatever replace is.
					Alert alert = new Alert(0, 
				                            LocalizationSupport.getMessage("alert.error"), 
				                            LocalizationSupport.getMessage("misc.notimplemented"), 
				                            null);
					screenManager.pushScreen(alert);
					break;	
			}

		} catch (Exception e) {
			// The exception text goes to the log, and the exception is also passed to the
			// localized error.action message shown to the user.
			Logger.error("[DMMobile.executeAction()] Error performing operation: " + e.toString());
			Alert alert = new Alert(0, 
					                LocalizationSupport.getMessage("alert.error"),
					                LocalizationSupport.getMessage("error.action", e),
					                null);

			if (replace)
				alert.display();
			else
				screenManager.pushScreen(alert);
		}
	}
	
	/*
	 * Screens are created lazily on first access.
	 */
	
	private DownloadParamsScreen getParametersScreen() {
		if (parametersScreen == null) {
			parametersScreen = new DownloadParamsScreen();
		}
		
		return parametersScreen;
	}
	
	private AboutScreen getAboutScreen() {
		if (aboutScreen == null) {
			aboutScreen = new AboutScreen();
		}
		
		return aboutScreen;
	}
	
	private HelpScreen getHelpScreen() {
		if (helpScreen == null) {
			helpScreen = new HelpScreen();
		}
		
		return helpScreen;
	}
	
	private OptionsScreen getOptionsScreen() {
		if (optionsScreen == null) {
			optionsScreen = new OptionsScreen();
		}
		
		return optionsScreen;
	}
	
	private AddDownloadScreen getAddDownloadScreen() {
		if (addDownloadScreen == null) {
			addDownloadScreen = new AddDownloadScreen();
		}
		
		return addDownloadScreen;
	}
	
	private DownloadInfoScreen getInfoScreen() {
		if (infoScreen == null) {
			infoScreen = new DownloadInfoScreen();
		}
		
		return infoScreen;
	}
	
	/**
	 * Creates the main screen on first call and attaches selectionMenu to it. That attachment
	 * happens only this once, so the field's value at first call is the one the screen keeps.
	 */
	private MainScreen getMainScreen() {
		if (mainScreen == null) {
			mainScreen = new MainScreen();
			mainScreen.setPanel(selectionMenu);
		}
		
		return mainScreen;
	}
	
	private LogScreen getLogScreen() {
		if (logScreen == null) {
			logScreen = new LogScreen();
		}
		
		return logScreen;
	}
	
	/**
	 * The recovery screen is the follow-up screen of the error alert in startApp and of most
	 * startup failures in StartupListener.
	 */
	private RecoveryScreen getRecoveryScreen() {
		if (recoveryScreen == null) {
			recoveryScreen = new RecoveryScreen();
		}
		
		return recoveryScreen;
	}
	
	/**
	 * Getter for the current MIDlet instance.
	 * @return MIDlet instance.
	 */
	public static DMMobile getMidlet() {
		// Null until startApp first runs, since it is assigned only there.
		return midlet;
	}
	
	public static String getVersion() {
		// Holds the MIDlet-Version application property read in startApp. It is null before then,
		// or if that property is not defined.
		return version;
	}

	/**
	 * Getter for the application directory.
	 * @return current application directory
	 */
	public static Directory getDirectory() {
		// Null until initialize builds it; setDirectory can replace it afterwards.
		return directory;
	}
	
	/**
	 * Setter for the application directory.
	 * @param _directory directory instance
	 */
	public static void setDirectory(Directory _directory) {
		directory = _directory;
	}

	/**
	 * Getter for this application's core UI dispatcher.
	 * @return core UI dispatcher
	 */
	public static CommandDispatcher getController() {
		return controller;
	}
	
	/**
	 * Getter for the application screen manager.
	 * @return ScreenManager
	 */
	public static ScreenManager getScreenManager() {
		return screenManager;
	}

	/**
	 * First of three life cycle methods. Initializes the core objects
	 * on first start and shows the startup screen.
	 */
	public void startApp() {
		try {
			// When resuming from a pause, only a dispatcher call is made; the context, logger and
			// splash are not set up again.
			if (paused) {
				CommandDispatcher.dispatch(5, null);
			} else {
				version = getAppProperty("MIDlet-Version");
				
				// The context, theme and static midlet reference are set before the object store
				// and logger are initialized.
				AppContext.setMidlet(this);
				AppContext.setTheme(new ThemeFonts());
				midlet = this;
				
				ObjectStore.initialize();
				
				// The log level comes from the debug.loglevel option and is applied before the
				// first info message is logged.
				Logger.setSink(new LogSink()); 
				int loglevel = ProgramOptions.getInstance().getDefaultInt("debug.loglevel");
				Logger.setLevel(loglevel);
				Logger.info("Initialized logger");
				
				// Without the file connection API, an error alert is shown and the splash and
				// initialization never start.
				if (!FileUtils.supportsFileConnection()) {
					Alert alert = new Alert(0, LocalizationSupport.getMessage("alert.error"), 
					                        LocalizationSupport.getMessage("error.noapi"), null);
					alert.display();
				} else {
					// The splash runs StartupListener. That listener calls initialize as its task,
					// pushes the main screen on finish, exits on cancel and shows an error alert
					// on failure.
					WaitScreen splash = new WaitScreen(LocalizationSupport.getMessage("window.startup.title"), 
	                                                   LocalizationSupport.getMessage("window.startup.message"),
	                                                   "/resources/images/icon.png",
	                                                   LocalizationSupport.getMessage("cmd.cancel"),
	                                                   new StartupListener(this),
	                                                   false);
					                   
					splash.display();
				}
			}
		} catch(Exception e) {
			Logger.error("[DMMobile.startApp()] Error: " + e.toString());
			// The alert text joins VersionUtils' security message with the localized init error,
			// and the alert leads to the recovery screen.
			Alert alert = new Alert(0, LocalizationSupport.getMessage("alert.error"),
					                VersionUtils.getSecurityMessage(e) + LocalizationSupport.getMessage("error.init", e), getRecoveryScreen());
			alert.display();
		}
		
		// Cleared even after a failure, so a pause and resume later take the resume branch, not
		// the setup branch.
		paused = false;
	}

	/**
	 * Second of three life cycle methods. Pauses operations.
	 */
	public void pauseApp() {
		try {
			// Errors while pausing are only logged, and paused is still set to true.
			CommandDispatcher.dispatch(4, null);
		} catch (Exception e) {
			Logger.error("[DMMobile.pauseApp()] Error: " + e.toString());
		}
		
		paused = true;
	}

	/**
	 * Third and last life cycle method. Cleans up resources.
	 */
	public void destroyApp(boolean unconditional) {
		// Makes the same dispatcher call as pauseApp, then cleans up the object store, then closes
		// the directory that initialize opened. None of it is guarded, so an exception here
		// propagates to the caller.
		CommandDispatcher.dispatch(4, null);
		ObjectStore.cleanUp();
		DefaultPaths.closeDirectory();
	}

	/**
	 * Cached screens, each null until its lazy getter first runs.
	 */
	private AboutScreen aboutScreen;
	private HelpScreen helpScreen;
	private OptionsScreen optionsScreen;
	private DownloadInfoScreen infoScreen;
	private DownloadParamsScreen parametersScreen;
	private AddDownloadScreen addDownloadScreen;	
	private MainScreen mainScreen; 
	private LogScreen logScreen;    
	/**
	 * Created when the class loads and shared with the command classes through getScreenManager.
	 */
	private static ScreenManager screenManager = new ScreenManager();
	private RecoveryScreen recoveryScreen;
	
	static private DMMobile midlet = null; 
	
	static private Directory directory = null;
	
	static private String version = null;

	/**
	 * The menus and their items are assigned only in initialize and stay null until startup has
	 * run it.
	 */
	private ItemListScreen mainMenu;
	private Named exitItem;
	private Named helpItem;
	private Named aboutItem;
	private Named optionsItem;
	private Named directoryItem;
	private Named selectAllItem;
	private Named removeSelectionItem;
	private ItemListScreen downloadMenu;
	private Named addDownloadItem;
	private Named resumeItem;
	private Named pauseItem;
	private Named deleteItem;
	private Named infoItem;
	private Named parametersItem;
	private Named helpDirectoryItem;
	private Named deleteCompletedItem;
	private Named viewLogItem;
	private Named feedbackItem;
	private Named openItem;
	private ItemListScreen helpMenu;
	private Named helpMainItem;
	private Named helpAddDownloadItem;
	private Named helpOptionsItem;
	
	/**
	 * Pop-up menu that the main screen gets on creation; it holds the per-download items.
	 */
	private PopupMenu selectionMenu;
	
	/**
	 * Initializes the core and the directory, then creates the UI
	 * elements and assigns them to the menus.
	 */
	static void initialize(DMMobile application) 
	{
		// Called from StartupListener.runTask while the splash is showing. The core, then the
		// directory, then the UI are set up in that order, and each step is logged.
		Logger.info("Initializing the core...");
		VersionUtils.initUserAgent(application);
		MediaController.createInstance();
		// The directory opened here is closed again in destroyApp.
		DefaultPaths.openDirectory();
		Logger.info("Done initializing the core");
		
		Logger.info("Initializing directory...");
		directory = new Directory(false);
		Logger.info("Done initializing directory");
		
		Logger.info("Initializing UI...");
		// Each command object keeps this instance so it can call back into executeAction or the
		// static bridges.
		application.helpItem = new HelpCommand(application);
		application.aboutItem = new AboutCommand(application);
		application.optionsItem = new OptionsMenuItem(application);
		application.directoryItem = new DirectoryMenuItem(application);
		application.exitItem = new ExitMenuItem(application);
		application.addDownloadItem = new AddMenuItem(application);
		application.resumeItem = new ResumeMenuItem(application);
		application.pauseItem = new PauseCommand(application);
		application.deleteItem = new DeleteCommand(application);
		application.infoItem = new InfoCommand(application);
		application.parametersItem = new ParametersCommand(application);
		application.helpMainItem = new HelpMainCommand(application);
		application.helpAddDownloadItem = new HelpAddDownloadCommand(application);
		application.helpOptionsItem = new HelpOptionsCommand(application);
		application.helpDirectoryItem = new HelpDirectoryCommand(application);
		application.viewLogItem = new ViewLogCommand(application);
		application.feedbackItem = new FeedbackCommand(application);
		application.deleteCompletedItem = new DeleteCompletedCommand(application);
		application.selectAllItem = new SelectAllCommand(application);
		application.removeSelectionItem = new RemoveSelectionCommand(application);
		application.openItem = new OpenCommand(application);
		// Must be created before getMainScreen() is first called just below, since the list
		// attaches it once on creation.
		application.selectionMenu = new PopupMenu();
		// Building the main menu makes the first getMainScreen call. The main and help menus get
		// the main screen as their second argument, and the download menu gets the main menu.
		application.mainMenu = new ItemListScreen(LocalizationSupport.getMessage("menu"), application.getMainScreen());
		application.downloadMenu = new ItemListScreen(LocalizationSupport.getMessage("menu.download"), application.mainMenu);
		application.downloadMenu.addEntry(application.addDownloadItem);
		application.downloadMenu.addEntry(application.openItem);
		application.downloadMenu.addEntry(application.resumeItem);
		application.downloadMenu.addEntry(application.pauseItem);
		application.downloadMenu.addEntry(application.deleteItem);
		application.downloadMenu.addEntry(application.deleteCompletedItem);
		application.downloadMenu.addEntry(application.infoItem);
		application.downloadMenu.addEntry(application.parametersItem);
		
		// The pop-up reuses the same item objects as the download menu but leaves out add download
		// and delete completed.
		application.selectionMenu.addItem(application.openItem);
		application.selectionMenu.addItem(application.resumeItem);
		application.selectionMenu.addItem(application.pauseItem);
		application.selectionMenu.addItem(application.deleteItem);
		application.selectionMenu.addItem(application.infoItem);
		application.selectionMenu.addItem(application.parametersItem);
		
		application.helpMenu = new ItemListScreen(LocalizationSupport.getMessage("menu.help"), application.getMainScreen());
		application.helpMenu.addEntry(application.helpMainItem);
		application.helpMenu.addEntry(application.helpAddDownloadItem);
		application.helpMenu.addEntry(application.helpOptionsItem);
		application.helpMenu.addEntry(application.helpDirectoryItem);
		// The download and help submenus are added as ChoiceItem entries among the plain entries.
		application.mainMenu.addItem(new ChoiceItem(application.downloadMenu, true));
		application.mainMenu.addEntry(application.selectAllItem);
		application.mainMenu.addEntry(application.removeSelectionItem);
		application.mainMenu.addEntry(application.directoryItem);
		application.mainMenu.addEntry(application.optionsItem);
		application.mainMenu.addEntry(application.viewLogItem);
		application.mainMenu.addEntry(application.feedbackItem);
		application.mainMenu.addEntry(application.helpItem);
		application.mainMenu.addItem(new ChoiceItem(application.helpMenu, true));
		application.mainMenu.addEntry(application.aboutItem);
		application.mainMenu.addEntry(application.exitItem);
		Logger.info("Done initializing UI");
	}
	
	/**
	 * The help screen is shared, so the page is set before each push, and help is always pushed
	 * rather than displayed in place.
	 */
	private void showHelpPage(String page) {
		getHelpScreen().setHelpPage(page);
		screenManager.pushScreen(getHelpScreen());
	}
	/**
	 * Shows context-sensitive help.
	 */
	static void showHelpFor(DMMobile mobile, String page) {
		// Static bridges such as this one and the two below let the package's command classes
		// reach these private members.
		mobile.showHelpPage(page);
	}

	static MainScreen mainScreenOf(DMMobile mobile) {
		return mobile.getMainScreen();
	}
	
	static RecoveryScreen recoveryScreenOf(DMMobile mobile) {
		return mobile.getRecoveryScreen();
	}
}
