/*
 * Wires the remote and versioned repository extension into the application. initPlugin registers
 * the repository factories and, outside app server mode, the vault value provider handler. initGui
 * then registers docking views, menu entries and repository-tree actions, and adds a home
 * repository read from system properties. It also starts background loads of the two education
 * repositories and adds startup and shutdown hooks that log versioned-repository state. The two
 * remote run actions share one enable rule, checkRemoteProcessRunActions, which is re-run on
 * process save, process change and active-license change.
 */
package com.solrevex.extension.remote;

import com.solrevex.ProcessStorageListener;
import com.solrevex.SolreVex;
import com.solrevex.connection.gui.ValueProviderGUIRegistry;
import com.solrevex.connection.valueprovider.handler.ValueProviderHandlerRegistry;
import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.extension.remote.gui.actions.RunRemoteAction;
import com.solrevex.extension.remote.gui.actions.RunRemoteNowAction;
import com.solrevex.extension.remote.gui.process.FallbackRemoteProcessViewer;
import com.solrevex.extension.remote.gui.tools.history.HistoryViewer;
import com.solrevex.extension.remote.gui.versioning.VersioningHistoryDockable;
import com.solrevex.extension.remote.repository.gui.actions.DisconnectFromRepositoryAction;
import com.solrevex.extension.remote.repository.gui.actions.RunRemoteNowProcessAction;
import com.solrevex.extension.remote.repository.gui.actions.RunRemoteNowVersionedRepositoryProcessAction;
import com.solrevex.extension.remote.repository.gui.actions.SamlLogoutAction;
import com.solrevex.extension.remote.repository.gui.actions.SamlLogoutGlobalAction;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteProcessEntry;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.extension.remote.repository.remote.RepositoryDisconnectionService;
import com.solrevex.extension.remote.repository.remote.VaultValueProviderGUI;
import com.solrevex.extension.remote.repository.remote.VaultValueProviderHandler;
import com.solrevex.extension.remote.repository.rest.DefaultRESTRepository;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryFactory;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryUtils;
import com.solrevex.extension.remote.repository.versioned.VersionedServerRepository;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitCommitAndPushAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitDiscardLocalChangesAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitPullAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitShowHistoryAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.NewProjectAction;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.MenuItemFactory;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.RunActionRegistry;
import com.solrevex.gui.processeditor.ExtendedProcessEditor;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.io.process.ProcessOriginProcessXMLFilter;
import com.solrevex.license.LicenseEvent;
import com.solrevex.license.LicenseManagerListener;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.operator.Operator;
import com.solrevex.repository.ConnectionRepository;
import com.solrevex.repository.CustomRepositoryRegistry;
import com.solrevex.repository.Entry;
import com.solrevex.repository.RepositoryActionConditionImplStandard;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.gui.RepositoryTree;
import com.solrevex.repository.gui.actions.RefreshRepositoryEntryAction;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.RemoteRepositoryFactoryRegistry;
import com.solrevex.repository.versioned.BasicProcessEntry;
import com.solrevex.settings.Telemetry;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.ShutdownHooks;
import com.solrevex.tools.StartupHooks;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Initialize dialogs for the remote repository manager extension.
 */
public final class PluginInitRemoteRepository {

    /**
     * Shared prefix of the education label keys, so EDUCATION_BASE_URL_KEY reads
     * "education.base_url" and EDUCATION_BASE_PREFIX_KEY reads "education.base_prefix".
     */
    private static final String EDUCATION_KEY = "education.";
    private static final String EDUCATION_BASE_URL_KEY = EDUCATION_KEY + "base_url";
    private static final String EDUCATION_BASE_PREFIX_KEY = EDUCATION_KEY + "base_prefix";
    /**
     * Per-repository key suffixes; createAndAddEducationRepo prefixes them with EDUCATION_KEY,
     * giving for example "education.training_repository".
     */
    private static final String TRAINING_REPOSITORY_KEY = "training_repository";
    private static final String COMMUNITY_REPOSITORY_KEY = "community_repository";
    /**
     * Log message key prefix; appending "denied" yields
     * "com.solrevex.repository.RepositoryManager.education.denied".
     */
    private static final String EDU_MESSAGE_BASE_KEY = "com.solrevex.repository.RepositoryManager." + EDUCATION_KEY;

    /**
     * Enforcement of correct signing
     */
    static {
        // Runs when the class is first initialized, checking the active license manager's class,
        // the core class, the professional extension init class and this class.
        try {
            JarVerifier.verify(new Class[]{LicenseManagerRegistry.INSTANCE.get().getClass(),
                    SolreVex.class, PluginInitProfessional.class, PluginInitRemoteRepository.class});
        } catch (GeneralSecurityException e) {
            // Wrapping the checked failure makes class initialization itself fail, so no method of
            // this class can run after a failed verification.
            throw new RuntimeException(e);
        }
    }

    /**
     * Public so callers can build provider keys in the same namespace, as initGui does for the
     * vault GUI provider.
     */
    public static final String REMOTE_REPO_PREFIX = "remote_repository";

    /**
     * Assigned only by registerRemoteRepositoryDialogs during initGui and read through
     * getHistoryViewer; it stays null until then.
     */
    private static transient HistoryViewer historyViewer;

    /**
     * Selection condition for the disconnect and logout actions; each instance is tied to one
     * authentication type, so BASIC and SAML repositories get different actions.
     */
    private static class DisconnectRepositoryActionCondition extends RepositoryActionConditionImplStandard {

        private final RemoteRepository.AuthenticationType authenticationType;

        /**
         * Condition for allowing the disconnection of a remote repository.
         */
        public DisconnectRepositoryActionCondition(RemoteRepository.AuthenticationType authenticationType) {
            // Passes DefaultRemoteRepository as the single class in the first array and an empty
            // array as the second.
            super(new Class[]{DefaultRemoteRepository.class}, new Class[0]);
            this.authenticationType = authenticationType;
        }

        @Override
        public boolean evaluateCondition(List<Entry> entryList) {
            // True only for a non-null list holding exactly one entry that passes the base
            // condition, is connected, and is a DefaultRemoteRepository with this instance's
            // authentication type. The size check comes first so get(0) cannot fail, and each
            // instanceof test precedes its cast. Selecting two repositories, or a disconnected
            // one, gives false.
            return entryList != null && entryList.size() == 1 && super.evaluateCondition(entryList)
                    && entryList.get(0) instanceof ConnectionRepository
                    && ((ConnectionRepository) entryList.get(0)).isConnected()
                    && entryList.get(0) instanceof DefaultRemoteRepository
                    && authenticationType == ((DefaultRemoteRepository) entryList.get(0)).getAuthenticationType();
        }

    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private PluginInitRemoteRepository() {}

    /**
     * Registers the repository factories and, outside of the app server mode, the vault value provider handler.
     */
    public static void initPlugin() {
        // register remote repository factory
        try {
            // The inner catch keeps a failed versioned factory registration from stopping the
            // remote factory and vault handler registration that follow.
            try {
                CustomRepositoryRegistry.INSTANCE.register(new VersionedRepositoryFactory());
            } catch (RepositoryException e) {
                LogService.getRoot().log(Level.SEVERE, "Not possible to register Versioned Repository Factory", e);
            }
            // If this or the handler registration raises RepositoryException, the outer catch logs
            // it and the remaining steps are skipped.
            RemoteRepositoryFactoryRegistry.INSTANCE.set(new DefaultRemoteRepositoryFactory());

            // vault providers are not registered in app server mode
            if (SolreVex.getExecutionMode() != SolreVex.ExecutionMode.APPSERVER) {
                // Skipped in app server mode; only the execution mode decides this.
                ValueProviderHandlerRegistry.getInstance().registerHandler(VaultValueProviderHandler.getInstance());
            }

        } catch (RepositoryException e) {
            LogService.getRoot().log(Level.SEVERE, "Unable to register remote repository factory.", e);
        }
    }

    /**
     * Registers the dialogs and the vault GUI provider first, then adds the home repository,
     * starts the disconnection service, launches the education loads and adds the hooks.
     */
    public static void initGui(MainFrame mainframe) {

        registerRemoteRepositoryDialogs(mainframe);
        // The provider key becomes "remote_repository:solrevex_vault".
        ValueProviderGUIRegistry.INSTANCE.registerGUIProvider(new VaultValueProviderGUI(), REMOTE_REPO_PREFIX + ":solrevex_vault");

        // inits the central repository from properties
        String homeUrl = System.getProperty("solrevex.homerepository.url");
        // The home repository is added only when the URL property is set; user and password are
        // optional.
        if (homeUrl != null) {
            try {
                String username = System.getProperty("solrevex.homerepository.user");
                String password = System.getProperty("solrevex.homerepository.password");
                // Stays null when no password property exists, so the repository receives null
                // rather than an empty array.
                char[] passwordChars = null;
                if (password != null) {
                    passwordChars = password.toCharArray();
                }
                RemoteRepository homeRepository = new DefaultRemoteRepository(new URL(homeUrl), "Home", username
                        , passwordChars, true);
                // Fetches the manager with a null argument, as every call in this class does.
                RepositoryManager.getInstance(null).addRepository(homeRepository);
                LogService.getRoot().log(Level.CONFIG, "com.solrevex.repository.RepositoryManager.adding_home_repository", homeUrl);
            } catch (MalformedURLException e) {
                // On a malformed URL nothing is added; the warning carries the offending URL and
                // the exception.
                LogService.getRoot().log(Level.WARNING,
                        I18N.getMessage(LogService.getRoot().getResourceBundle(),
                                "com.solrevex.repository.RepositoryManager.illegal_repository_url", homeUrl, e),
                        e);
            }
        }

        // init disconnection service
        RepositoryDisconnectionService.INSTANCE.initialize();

        // init education sources if user has allowed them
        if (!Telemetry.EDUCATION.isDenied()) {
            // Each call returns quickly and loads in its own background thread, so the two
            // repositories may finish in either order.
            createAndAddEducationRepo(TRAINING_REPOSITORY_KEY);
            createAndAddEducationRepo(COMMUNITY_REPOSITORY_KEY);
        } else {
            // With education telemetry denied, neither repository is created and only this info
            // line is logged.
            LogService.getRoot().log(Level.INFO, EDU_MESSAGE_BASE_KEY + "denied");
        }

        // log number of versioned repositories
        StartupHooks.addStartupHook(() -> {
            // Counts versioned repositories once the startup hooks run, not at registration time.
            long count = VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories().size();
            ActionStatisticsCollector.INSTANCE.log("versioned_repository", "count_on_startup", "count=" + count);
        });

        // Log git status on startup
        StartupHooks.addStartupHook(() -> VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories()
                .forEach(repo -> VersionedRepositoryUtils.INSTANCE.logProjectStatusLater((VersionedRepositoryAdapter) repo)));

        // Log git status on shutdown
        ShutdownHooks.addShutdownHook(() -> VersionedRepositoryUtils.INSTANCE.getAllVersionedRepositories()
                .forEach(repo -> VersionedRepositoryUtils.INSTANCE.logProjectStatus((VersionedRepositoryAdapter) repo)));
    }

    /**
     * Reads all settings from GUI labels and gives up with a warning at the first missing or
     * invalid one. No network work happens until the background thread runs.
     */
    private static void createAndAddEducationRepo(String i18nKey) {
        // get URL from Messages without link support!
        String urlString = I18N.getGUILabel(EDUCATION_BASE_URL_KEY);
        // A label lookup that returns its own key is treated as undefined; here that means no base
        // URL is configured.
        if (urlString.equals(EDUCATION_BASE_URL_KEY)) { //  NOSONAR i18nKey ok
            LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "no_url_defined");
            return;
        }
        String basePrefix = I18N.getGUILabel(EDUCATION_BASE_PREFIX_KEY);
        // Same missing-label test for the base prefix, which is joined with the version below.
        if (basePrefix.equals(EDUCATION_BASE_PREFIX_KEY)) {//  NOSONAR i18nKey ok
            LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "no_prefix_defined");
            return;
        }
        // construct URL
        URL baseUrl;
        try {
            // A malformed base URL ends the method with a warning; no thread is started.
            baseUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "url_malformed");
            return;
        }
        // Turns "training_repository" into "education.training_repository", so the next lookups
        // use keys such as "education.training_repository.name".
        i18nKey = EDUCATION_KEY + i18nKey;
        String repoName = I18N.getGUILabel(i18nKey + ".name");
        String iconName = I18N.getGUILabel(i18nKey + ".icon");
        String description = I18N.getGUILabel(i18nKey + ".desc");
        String prefix = I18N.getGUILabel(i18nKey + ".prefix");

        // A label ending in its own suffix counts as missing; if any one of the four is missing,
        // the repository is not created.
        if (repoName.endsWith(".name") || iconName.endsWith(".icon") || description.endsWith(".desc") || prefix.endsWith(".prefix")) {
            LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "insufficient_information");
            return;
        }

        // finally appending version to prefix
        prefix = basePrefix + '/' + SolreVex.getShortVersion() + prefix;

        // The prefix has just become basePrefix, "/", the short version, then the label prefix
        // with no separator: base "edu", version V and prefix "/t" give "edu/V/t". Final copies
        // are needed because prefix and i18nKey were reassigned and the anonymous thread can
        // capture only effectively final locals.
        final String finalPrefix = prefix;
        final String finalI18nKey = i18nKey;
        // will try to connect in background and outputs a warning if connection can't be established
        ProgressThread loadThread = new ProgressThread("education.load_repository", false, repoName) {
            @Override
            public void run() {
                // Anonymous subclass so the icon and description come from the labels read above.
                DefaultRESTRepository eduRepo = new DefaultRESTRepository(repoName, baseUrl, finalPrefix, true) {
                    @Override
                    public String getIconName() {
                        // An empty label falls back to the superclass value instead of an empty
                        // icon name.
                        return iconName.isEmpty() ? super.getIconName() : iconName;
                    }

                    @Override
                    public String getDescription() {
                        // Same fallback for the description.
                        return description.isEmpty() ? super.getDescription() : description;
                    }
                };
                // Checked before adding, so an unreachable server never shows up in the repository
                // list.
                if (!eduRepo.isReachable()) {
                    LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "not_reachable", repoName);
                    return;
                }
                // position and process origin of the special repository are derived from the i18n key
                String before = null;
                // Training is placed before "Samples" and community after it; the key that does
                // not match leaves its side null.
                String after = null;
                ProcessOriginProcessXMLFilter.ProcessOriginState origin = null;
                // contains matches the prefixed key, as "education.training_repository" contains
                // "training_repository".
                if (finalI18nKey.contains(TRAINING_REPOSITORY_KEY)) {
                    before = "Samples";
                    origin = ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_TRAINING;
                } else if (finalI18nKey.contains(COMMUNITY_REPOSITORY_KEY)) {
                    after = "Samples";
                    origin = ProcessOriginProcessXMLFilter.ProcessOriginState.GENERATED_COMMUNITY;
                }
                // The repository is added before connecting, so a failed connection must remove it
                // again.
                RepositoryManager.getInstance(null).addSpecialRepository(eduRepo, before, after);
                RepositoryManager.getInstance(null).setSpecialRepositoryOrigin(eduRepo, origin);
                // On failure the repository is removed and a warning is logged; on success only an
                // info line is logged.
                if (!eduRepo.connect()) {
                    RepositoryManager.getInstance(null).removeRepository(eduRepo);
                    LogService.getRoot().log(Level.WARNING, EDU_MESSAGE_BASE_KEY + "no_connection", repoName);
                } else {
                    LogService.getRoot().log(Level.INFO, EDU_MESSAGE_BASE_KEY + "success", repoName);
                }
            }
        };
        // progress of unknown duration
        loadThread.setIndeterminate(true);
        // Runs in the background so a slow server does not hold up initGui; the progress display
        // is indeterminate because no total is known.
        loadThread.start();
    }

    /**
     * Intentionally empty; this extension has no final checks.
     */
    public static void initFinalChecks() {

    }

    /**
     * Intentionally empty; nothing is registered with the plugin manager.
     */
    public static void initPluginManager() {

    }

    /**
     * Always false; the boxed Boolean is returned as is.
     */
    public static Boolean showAboutBox() {
        return false;
    }

    /**
     * Always false.
     */
    public static Boolean useExtensionTreeRoot() {
        return false;
    }

    /**
     * Registers actions for interacting with remote processes and the remote manager.
     *
     * @param mainframe
     *            the mainframe
     */
    private static void registerRemoteRepositoryDialogs(MainFrame mainframe) {
        // Stored in the static field so getHistoryViewer can return it, and registered as a
        // dockable view.
        historyViewer = new HistoryViewer(mainframe);
        mainframe.getDockingDesktop().registerDockable(historyViewer);

        final NewProjectAction newProjectAction = new NewProjectAction();
        JMenuItem addProjectItem = new JMenuItem(newProjectAction);
        addProjectItem.setActionCommand("");
        // Adds the new-project entry at index 1 of the repository browser menu.
        mainframe.getRepositoryBrowser().addMenuItemInternal(addProjectItem, 1);
        // Lets an in-app link named "connect_to_project" trigger the same action object as the
        // menu item.
        RMUrlHandler.register("connect_to_project", newProjectAction);

        mainframe.getDockingDesktop().registerDockable(new FallbackRemoteProcessViewer());

        mainframe.getDockingDesktop().registerDockable(new VersioningHistoryDockable());

        // Separates the two remote run entries from the existing process menu items.
        mainframe.getProcessMenu().addSeparator();

        final RunRemoteNowAction runRemoteNowAction = new RunRemoteNowAction();
        final RunRemoteAction runRemoteAction = new RunRemoteAction();

        runRemoteNowAction.addToGlobalSearch();
        runRemoteAction.addToGlobalSearch();

        // Both run actions can also be triggered by name through in-app links.
        RMUrlHandler.register("run_process_rmserver_now", runRemoteNowAction);
        RMUrlHandler.register("run_process_rmserver_schedule", runRemoteAction);

        mainframe.getProcessMenu().add(runRemoteNowAction);
        mainframe.getProcessMenu().add(runRemoteAction);
        // The lambda builds a fresh list of menu entries on each call, always wrapping these same
        // two action objects.
        RunActionRegistry.INSTANCE.register(() -> Arrays.asList(new MenuItemFactory.MenuEntry(runRemoteNowAction), new MenuItemFactory.MenuEntry(runRemoteAction)));
        // disabled until a process from a remote repository is active
        runRemoteAction.setEnabled(false);
        // Both start disabled; the listeners below enable them once a process from a remote or
        // versioned server repository is in the editor.
        runRemoteNowAction.setEnabled(false);

        // register listeners to check whether active process supports remote actions
        mainframe.addProcessStorageListener(new ProcessStorageListener() {
            // Saving can move the process to another repository, so the enable state is recomputed
            // after each store.
            @Override
            public void stored(com.solrevex.Process process) {
                // The same two actions go to every check, so they are always enabled or disabled
                // together.
                checkRemoteProcessRunActions(process, runRemoteNowAction, runRemoteAction);
            }

            @Override
            public void opened(com.solrevex.Process process) {
            }
        });

        mainframe.addExtendedProcessEditor(new ExtendedProcessEditor() {

            @Override
            public void setSelection(List<Operator> selection) {
            }

            @Override
            public void processUpdated(com.solrevex.Process process) {
            }

            // Recomputed whenever the edited process is swapped; view changes and selection do not
            // affect it.
            @Override
            public void processChanged(com.solrevex.Process process) {
                checkRemoteProcessRunActions(process, runRemoteNowAction, runRemoteAction);
            }

            @Override
            public void processViewChanged(com.solrevex.Process process) {
            }
        });

        LicenseManagerRegistry.INSTANCE.get().registerLicenseManagerListener(new LicenseManagerListener() {
            @Override
            public <S, C> void handleLicenseEvent(LicenseEvent<S, C> event) {
                // Other license events are ignored; on an active-license change the check runs
                // again for the main frame's current process.
                if (event.getType() == LicenseEvent.LicenseEventType.ACTIVE_LICENSE_CHANGED) {
                    checkRemoteProcessRunActions(SolreVexGUI.getMainFrame().getProcess(), runRemoteNowAction, runRemoteAction);
                }
            }
        });

        // register actions in repository.
        RepositoryTree.addRepositoryAction(RunRemoteNowProcessAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{DefaultRemoteProcessEntry.class}, new Class[0]), true, false);
        // Offers remote run on process entries inside a versioned server repository, not only on
        // remote process entries.
        RepositoryTree.addRepositoryAction(RunRemoteNowVersionedRepositoryProcessAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{BasicProcessEntry.class}, new Class[]{VersionedServerRepository.class}), true, false);

        // The history, pull, commit-and-push and discard actions all require a
        // VersionedServerRepository in both class arrays; they differ only in the boolean flags.
        RepositoryTree.addRepositoryAction(GitShowHistoryAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{VersionedServerRepository.class}, new Class[]{VersionedServerRepository.class}), true, false);
        RepositoryTree.addRepositoryAction(GitPullAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{VersionedServerRepository.class}, new Class[]{VersionedServerRepository.class}), false, false);
        RepositoryTree.addRepositoryAction(GitCommitAndPushAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{VersionedServerRepository.class}, new Class[]{VersionedServerRepository.class}), false, false);
        RepositoryTree.addRepositoryAction(GitDiscardLocalChangesAction.class,
                new RepositoryActionConditionImplStandard(new Class[]{VersionedServerRepository.class}, new Class[]{VersionedServerRepository.class}), false, false);

        // BASIC repositories get plain disconnect, while SAML repositories get both logout
        // actions, each gated by the authentication-type condition.
        RepositoryTree.addRepositoryAction(DisconnectFromRepositoryAction.class,
                new DisconnectRepositoryActionCondition(RemoteRepository.AuthenticationType.BASIC), RefreshRepositoryEntryAction.class, false, true);
        RepositoryTree.addRepositoryAction(SamlLogoutAction.class,
                new DisconnectRepositoryActionCondition(RemoteRepository.AuthenticationType.SAML), RefreshRepositoryEntryAction.class, true, false);
        RepositoryTree.addRepositoryAction(SamlLogoutGlobalAction.class,
                new DisconnectRepositoryActionCondition(RemoteRepository.AuthenticationType.SAML), SamlLogoutAction.class, false, true);
    }

    /**
     * Enable or disable the given actions depending on whether the {@code process} is located in a remote repository.
     *
     * @param process the process currently in the editor
     * @param actions the actions to enable or disable
     */
    private static void checkRemoteProcessRunActions(com.solrevex.Process process, Action... actions) {
        // A RepositoryException while resolving the location disables every given action, the same
        // result as a process with no location.
        try {
            RepositoryLocation location = process.getRepositoryLocation();
            if (location != null
                    && (location.getRepository() instanceof RemoteRepository || location.getRepository() instanceof VersionedServerRepository)) {
                for (Action action : actions) {
                    action.setEnabled(true);
                }
            } else {
                for (Action action : actions) {
                    action.setEnabled(false);
                }
            }
        } catch (RepositoryException e) {
            for (Action action : actions) {
                action.setEnabled(false);
            }
        }
    }

    /**
     * Returns the history viewer instance.
     *
     * @return the history viewer; {@code null} before the GUI was initialized
     */
    public static HistoryViewer getHistoryViewer() {
        // Returns the viewer created in initGui, or null if the GUI was never initialized.
        return historyViewer;
    }

}
