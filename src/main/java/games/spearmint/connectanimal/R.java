package games.spearmint.connectanimal;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030002;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030003;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030004;

        private array() {

        }
    }

    public static final class color {
        public static int custom_theme_color = 0x7f06005e;
        public static int ic_launcher_background = 0x7f060084;

        private color() {

        }
    }

    public static final class drawable {
        public static int ic_cat = 0x7f0801c1;
        public static int ic_dog = 0x7f0801c2;
        public static int ic_dolphin = 0x7f0801c3;
        public static int ic_launcher_background = 0x7f0801c5;
        public static int ic_launcher_foreground = 0x7f0801c6;
        public static int notification_icon_fortune_wheel = 0x7f08026b;
        public static int notification_icon_level_up = 0x7f08026c;

        private drawable() {

        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0001;
        public static int ic_launcher_background = 0x7f0f0002;
        public static int ic_launcher_foreground = 0x7f0f0003;
        public static int ic_launcher_round = 0x7f0f0004;

        private mipmap() {

        }
    }

    public static final class raw {
        public static int products = 0x7f11000a;

        private raw() {

        }
    }

    public static final class string {
        public static int app_id = 0x7f120056;
        public static int app_name = 0x7f120057;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120086;
        public static int default_web_client_id = 0x7f12009e;
        public static int game_services_project_id = 0x7f1200eb;
        public static int gcm_defaultSenderId = 0x7f1200ec;
        public static int google_api_key = 0x7f1200ed;
        public static int google_app_id = 0x7f1200ee;
        public static int google_crash_reporting_api_key = 0x7f1200ef;
        public static int google_storage_bucket = 0x7f1200f0;
        public static int iap_dev_payload = 0x7f1200f7;
        public static int leaderboard_total_stars = 0x7f1200f8;
        public static int package_name = 0x7f120129;
        public static int project_id = 0x7f12012b;

        private string() {

        }
    }

    public static final class style {
        public static int custom_theme = 0x7f1301cf;

        private style() {

        }
    }
}
