package com.torvalia.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int free_exercise_db_sit_up_end = 2131099742;
        public static int free_exercise_db_sit_up_start = 2131099743;
        public static int gym4use_ai_coach = 2131099744;
        public static int gym4use_ai_mark = 2131099745;
        public static int gym4use_body_map_back = 2131099746;
        public static int gym4use_body_map_front = 2131099747;
        public static int gym4use_food_water = 2131099748;
        public static int gym4use_home = 2131099749;
        public static int gym4use_learn = 2131099750;
        public static int gym4use_profile = 2131099751;
        public static int gym4use_progress = 2131099752;
        public static int gym4use_workout = 2131099753;
        public static int ic_attach_file = 2131099754;
        public static int ic_camera = 2131099761;
        public static int ic_image_file = 2131099762;
        public static int ic_launcher = 2131099763;
        public static int ic_mic = 2131099764;
        public static int ic_send = 2131099765;
        public static int workoutguide_burpee_end = 2131099834;
        public static int workoutguide_burpee_start = 2131099835;
        public static int workoutguide_hip_hinge_end = 2131099836;
        public static int workoutguide_hip_hinge_start = 2131099837;
        public static int workoutguide_hip_thrust_end = 2131099838;
        public static int workoutguide_hip_thrust_start = 2131099839;
        public static int workoutguide_incline_push_up_end = 2131099840;
        public static int workoutguide_incline_push_up_start = 2131099841;
        public static int workoutguide_mountain_climber_end = 2131099842;
        public static int workoutguide_mountain_climber_start = 2131099843;
        public static int workoutguide_sumo_squat_end = 2131099844;
        public static int workoutguide_sumo_squat_start = 2131099845;
        public static int workoutguide_wall_sit_end = 2131099846;
        public static int workoutguide_wall_sit_start = 2131099847;
        public static int wger_bench_press_end = 2131099781;
        public static int wger_bench_press_start = 2131099782;
        public static int wger_bent_over_row_end = 2131099783;
        public static int wger_bent_over_row_start = 2131099784;
        public static int wger_bicep_curl_end = 2131099785;
        public static int wger_bicep_curl_start = 2131099786;
        public static int wger_calf_raise_end = 2131099787;
        public static int wger_calf_raise_start = 2131099788;
        public static int wger_chest_press_end = 2131099789;
        public static int wger_chest_press_start = 2131099790;
        public static int wger_crunch_end = 2131099791;
        public static int wger_crunch_start = 2131099792;
        public static int wger_deadlift_start = 2131099793;
        public static int wger_dips_start = 2131099794;
        public static int wger_dumbbell_fly_end = 2131099795;
        public static int wger_dumbbell_fly_start = 2131099796;
        public static int wger_dumbbell_row_start = 2131099797;
        public static int wger_face_pull_start = 2131099798;
        public static int wger_front_raise_start = 2131099799;
        public static int wger_glute_bridge_start = 2131099800;
        public static int wger_good_morning_end = 2131099801;
        public static int wger_good_morning_start = 2131099802;
        public static int wger_hammer_curl_end = 2131099803;
        public static int wger_hammer_curl_start = 2131099804;
        public static int wger_hanging_knee_raise_start = 2131099805;
        public static int wger_high_knees_start = 2131099806;
        public static int wger_incline_dumbbell_press_end = 2131099807;
        public static int wger_incline_dumbbell_press_start = 2131099808;
        public static int wger_jumping_jack_end = 2131099809;
        public static int wger_jumping_jack_start = 2131099810;
        public static int wger_lat_pulldown_end = 2131099811;
        public static int wger_lat_pulldown_start = 2131099812;
        public static int wger_lateral_raise_end = 2131099813;
        public static int wger_lateral_raise_start = 2131099814;
        public static int wger_leg_curl_start = 2131099815;
        public static int wger_leg_extension_end = 2131099816;
        public static int wger_leg_extension_start = 2131099817;
        public static int wger_leg_press_start = 2131099818;
        public static int wger_plank_hold_end = 2131099819;
        public static int wger_plank_hold_start = 2131099820;
        public static int wger_pull_up_start = 2131099821;
        public static int wger_push_up_start = 2131099822;
        public static int wger_reverse_lunge_end = 2131099823;
        public static int wger_reverse_lunge_start = 2131099824;
        public static int wger_romanian_deadlift_start = 2131099825;
        public static int wger_seated_cable_row_end = 2131099826;
        public static int wger_seated_cable_row_start = 2131099827;
        public static int wger_shoulder_press_end = 2131099828;
        public static int wger_shoulder_press_start = 2131099829;
        public static int wger_squat_end = 2131099830;
        public static int wger_squat_start = 2131099831;
        public static int wger_step_up_start = 2131099832;
        public static int wger_tricep_pushdown_start = 2131099833;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131427356;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TorvaLia = 2131493134;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int coach_share_paths = 2131623937;
        public static int data_extraction_rules = 2131623938;

        private xml() {
        }
    }
}
