package galnolio.komo;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	// Actions - important to allocate these only in makeActions, and then use
	// them in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
		
	private IWorkbenchAction aboutAction;

	private IWorkbenchAction exitAction;
	
	private IWorkbenchAction helpAction;
	
	private IWorkbenchAction introAction;
	
	private IWorkbenchAction preferencesAction;
	
	private DbBackupAction dbBackupAction;
	
	private DbInfoAction dbInfoAction = null;
	
	private DbPasswordAction dbPasswordAction;
	
	private DbReindexAction dbReindexAction;

	private DbRestoreAction dbRestoreAction;

	private DbSetupAction dbSetupAction = null;
	
	private DbTestAction dbTestAction = null;
	
	private DbVacuumAction dbVacuumAction;

	// Global configurer that allows output of messages to status line
	private static IActionBarConfigurer thisConfigurer = null;


	/**
	 * The configurer is kept in a static field so postMessage can reach the status line; the
	 * advisor created last wins.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		thisConfigurer = configurer;
	}

	/**
	 * Every action is created and registered here once, and the fill methods only reuse these
	 * fields.
	 */
	protected final void makeActions(final IWorkbenchWindow window) {
		
		// Creates the actions and registers them, using the
		// Standard Action framework. This is only to get standard platform
		// menu items and then modify the image and/or text, so that these
		// items fit into our look and feel
		
		aboutAction = ActionFactory.ABOUT.create(window);
		// The standard About action gets the application's own icon and tooltip.
		aboutAction.setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.INFO_ICON));
		aboutAction.setToolTipText("Show program and system information");
		register(aboutAction);
		
		// Database backup
		dbBackupAction = new DbBackupAction(window);
		register(dbBackupAction);
		
		// Database information
		dbInfoAction = new DbInfoAction(window);
		register(dbInfoAction);
		
		// Database password
		dbPasswordAction = new DbPasswordAction(window);
		register(dbPasswordAction);

		// Database reindex
		dbReindexAction = new DbReindexAction(window);
		register(dbReindexAction);
		
		// Database restore
		dbRestoreAction = new DbRestoreAction(window);
		register(dbRestoreAction);
		
		// Preference page for connection settings
		dbSetupAction = new DbSetupAction(window);
		register(dbSetupAction);
		
		// Database connection tester
		dbTestAction = new DbTestAction(window);
		register(dbTestAction);
		
		// Database vacuum
		dbVacuumAction = new DbVacuumAction(window);
		register(dbVacuumAction);

		exitAction = ActionFactory.QUIT.create(window);
		exitAction.setToolTipText("Exit the program");
		register(exitAction);
		
		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		helpAction.setToolTipText("Get online help");
		register(helpAction);
		
		introAction = ActionFactory.INTRO.create(window);
		introAction.setToolTipText("Show the Welcome screen");
		register(introAction);
		
		preferencesAction = ActionFactory.PREFERENCES.create(window);
		// The standard Preferences action gets the configuration icon.
		preferencesAction.setImageDescriptor(KomoPlugin.getImageDescriptor(ApplicationImages.CONFIGURE_ICON));
		preferencesAction.setToolTipText("Set program preferences");
		register(preferencesAction);
	}

	protected final void fillMenuBar(IMenuManager menuBar) {

		MenuManager fileMenu = new MenuManager("&File",
				IWorkbenchActionConstants.M_FILE);
		// The DB Tools menu uses the MB_ADDITIONS id, so contributions aimed at that group land in
		// this menu.
		MenuManager toolMenu = new MenuManager("&DB Tools",
				IWorkbenchActionConstants.MB_ADDITIONS);
		MenuManager helpMenu = new MenuManager("&Help",
				IWorkbenchActionConstants.M_HELP);

		menuBar.add(fileMenu);
		menuBar.add(toolMenu);
		menuBar.add(helpMenu);
		
		// File menu
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_START));
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		fileMenu.add(preferencesAction);
		fileMenu.add(new Separator());
		fileMenu.add(exitAction);
		fileMenu.add(new GroupMarker(IWorkbenchActionConstants.FILE_END));
		
		// DB Tools menu
		toolMenu.add(dbVacuumAction);
		toolMenu.add(dbReindexAction);
		toolMenu.add(dbBackupAction);
		toolMenu.add(dbRestoreAction);
		toolMenu.add(new Separator());
		toolMenu.add(dbTestAction);
		toolMenu.add(dbSetupAction);
		
		// Help menu
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.HELP_START));
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		helpMenu.add(aboutAction);
		helpMenu.add(helpAction);
		helpMenu.add(dbInfoAction);
		helpMenu.add(new Separator());
		helpMenu.add(introAction);
		helpMenu.add(new GroupMarker(IWorkbenchActionConstants.HELP_END));
		
	}

	protected final void fillCoolBar(ICoolBarManager coolBar) {
		
		coolBar.add(new GroupMarker("group.application"));
		IToolBarManager toolbar = new ToolBarManager(coolBar.getStyle());
		toolbar.add(new Separator("new.group"));
		toolbar.add(dbTestAction);
		// The password button is shown only when passwords are not stored, and the preference is
		// read once when the cool bar is filled.
		boolean storePw = KomoPlugin.getDefault().getPreferenceStore().getBoolean("storePasswordPreference");
		if (!storePw) {
			toolbar.add(dbPasswordAction);
		}
		
		coolBar.add(new ToolBarContributionItem(toolbar));
	}
	
	/**
	 * Method from ActionBarAdvisor that fills the tray item's
	 * context menu (right-click)
	 * @param trayItem
	 */
	protected final void fillTrayItem(IMenuManager trayItem) {
		// The tray menu offers only About and Exit.
		trayItem.add(aboutAction);
		trayItem.add(exitAction);
	}
	
	/**
	 * This method allows all classes within the application to
	 * write to the status line
	 * 
	 * @param dispMessage
	 * @param isError
	 */
	public static final void postMessage (String dispMessage, boolean isError){
		
		// Null or empty messages leave the status line unchanged.
		if (dispMessage == null || dispMessage.length() == 0) {
			return;
		}
		
		// Check for warning or error
		if (isError) {
			// Errors and warnings shown in the status line, not the message area
			thisConfigurer.getStatusLineManager().setErrorMessage(KomoPlugin.getImage(ApplicationImages.ERROR_ICON), dispMessage);
		} else {
			// Clear any errors
			thisConfigurer.getStatusLineManager().setErrorMessage(null, "");
			// Put message in status line
			thisConfigurer.getStatusLineManager().setMessage(KomoPlugin.getImage(ApplicationImages.CHECK_ICON), dispMessage);
		}
		
	}

}
