package pro.alianza.mobile;

public final class R {
  private R() {
  }

  /**
   * All color resources
   */
  public static final class color {
    private color() {
    }

    public static int black = 2131099682;

    public static int danger = 2131099708;

    public static int gold = 2131099755;

    public static int gold_soft = 2131099756;

    public static int navy = 2131100413;

    public static int navy_dark = 2131100414;

    public static int success = 2131100431;

    public static int surface_dark = 2131100432;

    public static int surface_soft = 2131100433;

    public static int toolbar_subtitle = 2131100440;

    public static int warning = 2131100443;

    public static int white = 2131100444;
  }

  /**
   * All drawable resources
   */
  public static final class drawable {
    private drawable() {
    }

    public static int communication_badge = 2131230868;

    public static int ic_dashboard = 2131230887;

    public static int ic_done = 2131230888;

    public static int ic_launcher_foreground = 2131230890;

    public static int ic_mail = 2131230894;

    public static int ic_portal = 2131230899;

    public static int ic_refresh = 2131230900;

    public static int ic_remove = 2131230901;

    public static int ic_tasks = 2131230903;

    public static int toolbar_logo = 2131230978;
  }

  /**
   * All id resources
   */
  public static final class id {
    private id() {
    }

    /**
     * Toolbar action for Hostinger.
     */
    public static int action_hostinger = 2131296317;

    /**
     * Toolbar action for logout.
     */
    public static int action_logout = 2131296319;

    /**
     * Toolbar action for refresh.
     */
    public static int action_refresh = 2131296325;

    public static int attachmentsText = 2131296344;

    public static int backButton = 2131296349;

    /**
     * Backend base URL input.
     */
    public static int baseUrlInput = 2131296351;

    /**
     * RecyclerView showing bid requests.
     */
    public static int bidRecycler = 2131296356;

    /**
     * Button to unlock with biometrics.
     */
    public static int biometricUnlockButton = 2131296357;

    public static int bodyText = 2131296359;

    /**
     * Bottom navigation bar.
     */
    public static int bottomNavigation = 2131296361;

    public static int contactText = 2131296392;

    public static int countText = 2131296400;

    public static int dateText = 2131296408;

    /**
     * Device label input.
     */
    public static int deviceNameInput = 2131296421;

    public static int doneButton = 2131296430;

    /**
     * Email input.
     */
    public static int emailInput = 2131296448;

    public static int emailText = 2131296449;

    public static int emailsBadge = 2131296450;

    public static int emailsCard = 2131296451;

    public static int emptyText = 2131296453;

    public static int errorText = 2131296458;

    /**
     * Main fragment host container.
     */
    public static int fragmentContainer = 2131296481;

    public static int fromText = 2131296483;

    public static int introText = 2131296512;

    /**
     * RecyclerView showing assigned jobs.
     */
    public static int jobsRecycler = 2131296518;

    public static int locationText = 2131296532;

    /**
     * Login action.
     */
    public static int loginButton = 2131296533;

    /**
     * Login form card.
     */
    public static int loginCard = 2131296534;

    /**
     * Login progress.
     */
    public static int loginProgress = 2131296535;

    public static int mailRecycler = 2131296537;

    public static int markAllReadButton = 2131296538;

    public static int messagesBadge = 2131296565;

    public static int messagesCard = 2131296566;

    public static int messagesRecycler = 2131296567;

    public static int metaText = 2131296568;

    /**
     * Metric card four.
     */
    public static int metricFourCard = 2131296569;

    /**
     * Metric label four.
     */
    public static int metricFourLabel = 2131296570;

    /**
     * Metric value four.
     */
    public static int metricFourValue = 2131296571;

    /**
     * Metric card one.
     */
    public static int metricOneCard = 2131296572;

    /**
     * Metric label one.
     */
    public static int metricOneLabel = 2131296573;

    /**
     * Metric value one.
     */
    public static int metricOneValue = 2131296574;

    /**
     * Metric card three.
     */
    public static int metricThreeCard = 2131296575;

    /**
     * Metric label three.
     */
    public static int metricThreeLabel = 2131296576;

    /**
     * Metric value three.
     */
    public static int metricThreeValue = 2131296577;

    /**
     * Metric card two.
     */
    public static int metricTwoCard = 2131296578;

    /**
     * Metric label two.
     */
    public static int metricTwoLabel = 2131296579;

    /**
     * Metric value two.
     */
    public static int metricTwoValue = 2131296580;

    public static int nav_dashboard = 2131296614;

    public static int nav_jobs = 2131296615;

    public static int nav_mail = 2131296616;

    public static int nav_portal = 2131296617;

    public static int nav_projects = 2131296618;

    public static int nav_tasks = 2131296619;

    public static int notesText = 2131296635;

    public static int openHostingerButton = 2131296642;

    public static int openPortalButton = 2131296643;

    /**
     * Password input.
     */
    public static int passwordInput = 2131296667;

    /**
     * Portal WebView.
     */
    public static int portalWebView = 2131296675;

    public static int prioritiesContainer = 2131296679;

    public static int prioritiesTitle = 2131296680;

    public static int progressBar = 2131296681;

    /**
     * Action for requesting access.
     */
    public static int requestAccessButton = 2131296688;

    public static int retryButton = 2131296689;

    public static int statusText = 2131296753;

    public static int subjectText = 2131296756;

    public static int summaryText = 2131296759;

    /**
     * Swipe-to-refresh container.
     */
    public static int swipeRefresh = 2131296761;

    /**
     * RecyclerView showing tasks.
     */
    public static int tasksRecycler = 2131296776;

    public static int titleText = 2131296796;

    public static int toText = 2131296798;

    /**
     * Top toolbar.
     */
    public static int toolbar = 2131296800;

    /**
     * Toolbar logo.
     */
    public static int toolbarLogo = 2131296801;

    /**
     * Toolbar subtitle text.
     */
    public static int toolbarSubtitleText = 2131296802;

    /**
     * Toolbar title text.
     */
    public static int toolbarTitleText = 2131296803;

    public static int welcomeText = 2131296832;
  }

  /**
   * All layout resources
   */
  public static final class layout {
    private layout() {
    }

    public static int activity_login = 2131492892;

    public static int activity_main = 2131492893;

    public static int dialog_mailbox_message = 2131492910;

    public static int fragment_assigned_jobs = 2131492912;

    public static int fragment_bid_requests = 2131492913;

    public static int fragment_communications = 2131492914;

    public static int fragment_dashboard = 2131492915;

    public static int fragment_mailboxes = 2131492916;

    public static int fragment_portal = 2131492917;

    public static int fragment_tasks = 2131492918;

    public static int fragment_team_messages = 2131492919;

    public static int item_bid_request = 2131492922;

    public static int item_job = 2131492923;

    public static int item_mailbox = 2131492924;

    public static int item_mailbox_message = 2131492925;

    public static int item_task = 2131492926;
  }

  /**
   * All menu resources
   */
  public static final class menu {
    private menu() {
    }

    /**
     * Admin bottom navigation items.
     */
    public static int bottom_nav_admin_menu = 2131623936;

    /**
     * Subcontractor bottom navigation items.
     */
    public static int bottom_nav_subcontractor_menu = 2131623937;

    /**
     * Top toolbar menu.
     */
    public static int main_menu = 2131623938;
  }

  /**
   * All mipmap resources
   */
  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131689472;

    public static int ic_launcher_round = 2131689473;
  }

  /**
   * All string resources
   */
  public static final class string {
    private string() {
    }

    public static int app_name = 2131886108;

    public static int base_url = 2131886110;

    public static int dashboard = 2131886147;

    public static int default_base_url = 2131886148;

    public static int default_device_name = 2131886149;

    public static int device_name = 2131886151;

    public static int email = 2131886152;

    public static int gcm_defaultSenderId = 2131886166;

    public static int google_api_key = 2131886170;

    public static int google_app_id = 2131886171;

    public static int google_crash_reporting_api_key = 2131886172;

    public static int google_storage_bucket = 2131886173;

    public static int hostinger = 2131886175;

    public static int inbox = 2131886177;

    public static int jobs = 2131886179;

    public static int login = 2131886180;

    public static int logout = 2131886181;

    public static int mailboxes = 2131886198;

    public static int messages = 2131886221;

    public static int notification_channel_description = 2131886284;

    public static int notification_channel_name = 2131886285;

    public static int password = 2131886286;

    public static int portal = 2131886292;

    public static int project_id = 2131886293;

    public static int projects = 2131886294;

    public static int refresh = 2131886295;

    public static int request_access = 2131886296;

    public static int request_access_help = 2131886297;

    public static int request_access_helper = 2131886298;

    public static int tasks = 2131886306;

    public static int unlock_with_biometrics = 2131886307;
  }

  /**
   * All style resources
   */
  public static final class style {
    private style() {
    }

    public static int Theme_AlianzaMobile = 2131952139;

    public static int Widget_AlianzaMobile_Card = 2131952359;
  }
}
