/*
 * Maps string resource names to integer IDs that code hands to Context.getString or
 * Resources.getString, which return the text for the current locale. The ID itself carries no
 * text, so two different IDs can yield identical strings, and comparing IDs with == tells only
 * which resource was chosen. Entries run in ascending ID order, matching their names sorted by
 * character code.
 */
package de.brirovex.moveapiece;

/**
 * Abstract and made only of static fields, so no instance is ever needed and each field is read
 * directly.
 */
public abstract class R$string {

    /**
     * Each value begins 0x7f11: in the standard resource ID layout, 0x7f is the application
     * package byte and 0x11 the string type byte. So 0x7f11001c has entry index 0x001c, which is
     * 28.
     */
    public static int action_analyzing_format = 0x7f11001c;

    /**
     * Not final, so none of these fields is a constant expression. Code that branches on a chosen
     * message ID needs if-else comparisons, because a switch case label would not compile.
     */
    public static int action_back_to_game = 0x7f11001d;

    public static int action_cancel = 0x7f11001e;

    public static int action_continue_free_play = 0x7f11001f;

    public static int action_export_pgn = 0x7f110020;

    public static int action_next_mistake = 0x7f110022;

    public static int action_next_puzzle = 0x7f110024;

    public static int action_ok = 0x7f110025;

    public static int action_open_settings = 0x7f110026;

    public static int action_pick_opening = 0x7f110027;

    public static int action_practice_mistakes = 0x7f110028;

    public static int action_repeat = 0x7f11002a;

    public static int action_replace = 0x7f11002b;

    /**
     * An ID also suits AlertDialog.Builder.setTitle(int) and setMessage(int), which resolve the
     * text when the dialog is built.
     */
    public static int analysis_dialog_title = 0x7f11002e;

    /**
     * Names ending in _format are fetched the same way. When the stored text holds format
     * specifiers, getString(id, args) fills them by String.format rules for the current locale,
     * while a plain getString(id) returns them unfilled.
     */
    public static int analysis_first_mistake_format = 0x7f11002f;

    public static int analysis_flagged_move_format = 0x7f110030;

    public static int analysis_flagged_moves_header = 0x7f110031;

    public static int analysis_no_flagged_moves = 0x7f110032;

    public static int analysis_no_mistake_after_format = 0x7f110033;

    public static int analysis_opening_format = 0x7f110034;

    public static int analysis_opening_only_format = 0x7f110035;

    public static int analysis_side_summary_format = 0x7f110036;

    public static int analysis_tap_to_cancel = 0x7f110037;

    /**
     * An ordinary string ID like its neighbours. 0x7f110039 gives entry index 0x0039, or 57,
     * counted within the string type only, so the same index under another type byte names an
     * unrelated resource.
     */
    public static int app_name = 0x7f110039;

    /**
     * Text fetched by ID follows the active configuration. After a locale change, later getString
     * calls on these IDs return the matching translation while the int values stay the same.
     */
    public static int board_a11y_black_bishop = 0x7f11003b;

    public static int board_a11y_black_king = 0x7f11003c;

    public static int board_a11y_black_knight = 0x7f11003d;

    public static int board_a11y_black_pawn = 0x7f11003e;

    public static int board_a11y_black_queen = 0x7f11003f;

    public static int board_a11y_black_rook = 0x7f110040;

    public static int board_a11y_empty = 0x7f110041;

    /**
     * Any of these IDs can go straight to TextView.setText(int), which resolves the text itself.
     * Concatenating the int into a string instead shows digits, here 2131820610 for 0x7f110042,
     * rather than the text.
     */
    public static int board_a11y_square_format = 0x7f110042;

    public static int board_a11y_state_capture = 0x7f110043;

    public static int board_a11y_state_check = 0x7f110044;

    public static int board_a11y_state_hint = 0x7f110045;

    public static int board_a11y_state_last_move = 0x7f110046;

    public static int board_a11y_state_mismatch = 0x7f110047;

    public static int board_a11y_state_move = 0x7f110048;

    public static int board_a11y_state_selected = 0x7f110049;

    public static int board_a11y_white_bishop = 0x7f11004a;

    public static int board_a11y_white_king = 0x7f11004b;

    public static int board_a11y_white_knight = 0x7f11004c;

    public static int board_a11y_white_pawn = 0x7f11004d;

    public static int board_a11y_white_queen = 0x7f11004e;

    public static int board_a11y_white_rook = 0x7f11004f;

    /**
     * All these IDs share one Java type, so a lookup with an ID of the wrong resource type, such
     * as a color ID from R$color handed to getString, throws Resources.NotFoundException at
     * runtime.
     */
    public static int board_battery_format = 0x7f110050;

    public static int board_battery_low_format = 0x7f110051;

    public static int board_bluetooth_off = 0x7f110052;

    public static int board_camera_closer = 0x7f110053;

    public static int board_camera_denied = 0x7f110054;

    public static int board_camera_farther = 0x7f110055;

    public static int board_camera_flatter = 0x7f110056;

    public static int board_camera_hold = 0x7f110057;

    public static int board_camera_searching = 0x7f110058;

    public static int board_camera_steeper = 0x7f11005a;

    public static int board_connected_format = 0x7f11005b;

    public static int board_disconnected_format = 0x7f11005c;

    /**
     * Error-named entries are still only IDs. Showing one through Toast.makeText or Snackbar.make
     * with an int resolves the text at display time in the current locale.
     */
    public static int board_error_communication = 0x7f11005d;

    public static int board_error_connect = 0x7f11005e;

    public static int board_error_lost = 0x7f11005f;

    public static int board_error_unsupported = 0x7f110060;

    public static int board_lifted_opponent_piece_format = 0x7f110061;

    public static int board_lifted_piece_moves_format = 0x7f110062;

    public static int board_lifted_piece_no_moves_format = 0x7f110063;

    public static int board_load_position_hint = 0x7f110064;

    public static int board_location_permission_required = 0x7f110065;

    public static int board_location_permission_settings_message = 0x7f110066;

    /**
     * Text is resolved on each call, so a dialog shows the configuration in force when it is
     * created, not when the ID was stored.
     */
    public static int board_new_game_confirm = 0x7f110067;

    public static int board_no_board_found = 0x7f110068;

    public static int board_pending_capture_hint_format = 0x7f110069;

    public static int board_permission_settings_message = 0x7f11006a;

    /**
     * IDs are distinct ints within this class, so a map or set keyed by message ID treats two
     * entries with the same text as different keys.
     */
    public static int board_photo_changed = 0x7f11006c;

    public static int board_photo_check_title = 0x7f11006e;

    public static int board_photo_empty = 0x7f11006f;

    public static int board_photo_not_found = 0x7f110070;

    public static int board_photo_piece_title = 0x7f110071;

    public static int board_photo_reading = 0x7f110072;

    public static int board_photo_retake = 0x7f110073;

    /**
     * The consecutive IDs 0x7f110074 to 0x7f110077 belong to four separate entries. The numbering
     * carries no grouping, so code must not derive one entry from another by adding offsets.
     */
    public static int board_position_invalid = 0x7f110074;

    public static int board_position_invalid_check = 0x7f110075;

    public static int board_position_invalid_kings = 0x7f110076;

    public static int board_position_invalid_pawns = 0x7f110077;

    public static int board_promotion_piece_needed_format = 0x7f110078;

    /**
     * getString never returns null for a valid ID. An ID unknown to the current Resources throws
     * instead, so missing text shows up as an exception rather than as an empty label.
     */
    public static int board_resting_puzzles = 0x7f110079;

    /**
     * When a name is stored as data, Resources.getIdentifier can find one of these IDs at runtime.
     * It returns 0 when no string with that name exists, and 0 is never a valid resource ID.
     */
    public static int color_black = 0x7f110091;

    public static int color_white = 0x7f110092;

    public static int dialog_board_connect = 0x7f110093;

    public static int dialog_load_position_side = 0x7f110097;

    public static int dialog_load_position_title = 0x7f110098;

    public static int dialog_maia_rating_format = 0x7f110099;

    public static int dialog_new_game_title = 0x7f11009a;

    public static int dialog_replace_game_message = 0x7f11009c;

    public static int dialog_replace_game_title = 0x7f11009d;

    public static int dialog_strength_format = 0x7f11009e;

    public static int dialog_training_complete_message_format = 0x7f11009f;

    public static int dialog_training_complete_title = 0x7f1100a0;

    public static int document_english_only = 0x7f1100a4;

    public static int error_puzzles_unavailable = 0x7f1100a7;

    /**
     * getString(id, args) with fewer arguments than the text has specifiers throws
     * MissingFormatArgumentException, while extra arguments are ignored, per java.util.Formatter.
     */
    public static int evaluation_mate_format = 0x7f1100a8;

    public static int help_asset = 0x7f1100ad;

    public static int hint_alternative_format = 0x7f1100af;

    public static int hint_alternatives_label = 0x7f1100b0;

    public static int library_line_side_format = 0x7f1100b3;

    public static int library_opening_moves_only = 0x7f1100b4;

    public static int library_side_black = 0x7f1100b5;

    public static int library_side_both = 0x7f1100b6;

    public static int library_side_white = 0x7f1100b7;

    public static int menu_board_connect = 0x7f1100e6;

    public static int menu_board_disconnect_format = 0x7f1100e7;

    /**
     * A count-dependent message would come from R$plurals through getQuantityString. These entries
     * hold one text each per locale, whatever number is later formatted into them.
     */
    public static int move_quality_blunder = 0x7f1100f5;

    public static int move_quality_format = 0x7f1100f6;

    public static int move_quality_inaccuracy = 0x7f1100f7;

    public static int move_quality_mistake = 0x7f1100f8;

    /**
     * The opening_ entries run from 0x7f110143 to 0x7f1101b3. Their order comes from name sorting,
     * so an entry's index says nothing about move order or about how the named lines relate.
     */
    public static int opening_benoni = 0x7f110143;

    public static int opening_benoni_a6 = 0x7f110144;

    public static int opening_benoni_classical = 0x7f110145;

    public static int opening_benoni_fianchetto = 0x7f110146;

    public static int opening_benoni_re8 = 0x7f110147;

    public static int opening_benoni_taimanov = 0x7f110148;

    public static int opening_caro_kann = 0x7f110149;

    public static int opening_caro_kann_advance = 0x7f11014a;

    public static int opening_caro_kann_karpov = 0x7f11014b;

    public static int opening_caro_kann_panov = 0x7f11014c;

    public static int opening_caro_kann_tartakower = 0x7f11014d;

    public static int opening_catalan = 0x7f11014e;

    public static int opening_catalan_bb4 = 0x7f11014f;

    public static int opening_catalan_ne5 = 0x7f110150;

    public static int opening_catalan_open = 0x7f110151;

    public static int opening_catalan_qc2 = 0x7f110152;

    public static int opening_english = 0x7f110153;

    public static int opening_english_bb4 = 0x7f110154;

    public static int opening_english_e3 = 0x7f110155;

    public static int opening_english_g3 = 0x7f110156;

    public static int opening_english_symmetrical = 0x7f110157;

    public static int opening_french = 0x7f110158;

    public static int opening_french_advance = 0x7f110159;

    public static int opening_french_exchange = 0x7f11015a;

    public static int opening_french_rubinstein = 0x7f11015b;

    public static int opening_french_tarrasch = 0x7f11015c;

    public static int opening_french_winawer = 0x7f11015d;

    public static int opening_gruenfeld = 0x7f11015e;

    public static int opening_gruenfeld_bf4 = 0x7f11015f;

    public static int opening_gruenfeld_exchange = 0x7f110160;

    public static int opening_gruenfeld_rb1_cxd4 = 0x7f110161;

    public static int opening_gruenfeld_rb1_nc6 = 0x7f110162;

    public static int opening_gruenfeld_russian = 0x7f110163;

    public static int opening_italian = 0x7f110164;

    public static int opening_italian_center = 0x7f110165;

    public static int opening_italian_d6 = 0x7f110166;

    public static int opening_italian_evans = 0x7f110167;

    public static int opening_italian_two_knights = 0x7f110168;

    public static int opening_kings_gambit = 0x7f110169;

    public static int opening_kings_gambit_bishops = 0x7f11016a;

    public static int opening_kings_gambit_declined = 0x7f11016b;

    public static int opening_kings_gambit_falkbeer = 0x7f11016c;

    public static int opening_kings_gambit_hanstein = 0x7f11016d;

    public static int opening_kings_gambit_modern = 0x7f11016e;

    public static int opening_kings_indian = 0x7f11016f;

    public static int opening_kings_indian_classical = 0x7f110170;

    public static int opening_kings_indian_fianchetto = 0x7f110171;

    public static int opening_kings_indian_mar_del_plata = 0x7f110172;

    public static int opening_kings_indian_na6 = 0x7f110173;

    public static int opening_kings_indian_nbd7 = 0x7f110174;

    public static int opening_kings_indian_saemisch = 0x7f110175;

    public static int opening_london = 0x7f110179;

    public static int opening_london_bxd6 = 0x7f11017a;

    public static int opening_london_c5 = 0x7f11017b;

    public static int opening_london_g6 = 0x7f11017c;

    public static int opening_london_nd2 = 0x7f11017d;

    /**
     * Reading the same ID twice returns equal text within one configuration, but a fetched String
     * cached across a locale change keeps the old language.
     */
    public static int opening_main_line = 0x7f11017e;

    public static int opening_nimzo_indian = 0x7f11017f;

    public static int opening_nimzo_indian_b6 = 0x7f110180;

    public static int opening_nimzo_indian_classical = 0x7f110181;

    public static int opening_nimzo_indian_huebner = 0x7f110182;

    public static int opening_nimzo_indian_saemisch = 0x7f110183;

    public static int opening_pirc = 0x7f110184;

    public static int opening_pirc_be3 = 0x7f110185;

    public static int opening_pirc_c5 = 0x7f110186;

    public static int opening_pirc_classical = 0x7f110187;

    public static int opening_preview_progress_format = 0x7f110188;

    public static int opening_queens_gambit_declined = 0x7f110189;

    public static int opening_queens_gambit_declined_bf4 = 0x7f11018a;

    public static int opening_queens_gambit_declined_cambridge_springs = 0x7f11018b;

    public static int opening_queens_gambit_declined_exchange = 0x7f11018c;

    public static int opening_queens_gambit_declined_tarrasch = 0x7f11018d;

    public static int opening_ruy_lopez = 0x7f11018e;

    public static int opening_ruy_lopez_berlin = 0x7f11018f;

    public static int opening_ruy_lopez_d3 = 0x7f110190;

    public static int opening_ruy_lopez_exchange = 0x7f110191;

    public static int opening_ruy_lopez_open = 0x7f110192;

    public static int opening_ruy_lopez_steinitz = 0x7f110193;

    public static int opening_scandinavian = 0x7f110194;

    public static int opening_scandinavian_bc4 = 0x7f110195;

    public static int opening_scandinavian_modern = 0x7f110196;

    public static int opening_scandinavian_nf3 = 0x7f110197;

    public static int opening_scandinavian_qd6 = 0x7f110198;

    public static int opening_scotch = 0x7f110199;

    public static int opening_scotch_classical = 0x7f11019a;

    public static int opening_scotch_gambit = 0x7f11019b;

    public static int opening_scotch_mieses = 0x7f11019c;

    public static int opening_sicilian_najdorf = 0x7f11019d;

    public static int opening_sicilian_najdorf_be2 = 0x7f11019e;

    public static int opening_sicilian_najdorf_bg5 = 0x7f11019f;

    public static int opening_sicilian_najdorf_e5 = 0x7f1101a0;

    public static int opening_sicilian_najdorf_e6 = 0x7f1101a1;

    public static int opening_sicilian_najdorf_english_attack = 0x7f1101a2;

    public static int opening_sicilian_najdorf_ng4 = 0x7f1101a3;

    public static int opening_slav = 0x7f1101a4;

    public static int opening_slav_chebanenko = 0x7f1101a5;

    public static int opening_slav_exchange = 0x7f1101a6;

    public static int opening_slav_quiet = 0x7f1101a7;

    public static int opening_slav_semi_slav = 0x7f1101a8;

    public static int opening_trompowsky = 0x7f1101a9;

    public static int opening_trompowsky_bh4 = 0x7f1101aa;

    public static int opening_trompowsky_d5 = 0x7f1101ab;

    public static int opening_trompowsky_d5_advance = 0x7f1101ac;

    public static int opening_trompowsky_e6 = 0x7f1101ad;

    public static int opening_vienna = 0x7f1101af;

    public static int opening_vienna_bc4 = 0x7f1101b0;

    public static int opening_vienna_be7 = 0x7f1101b1;

    public static int opening_vienna_g3 = 0x7f1101b2;

    public static int opening_vienna_nc6 = 0x7f1101b3;

    /**
     * Like every field here, this value is a public static int that any code in the process could
     * reassign, and lookups read whatever value the field holds at that moment.
     */
    public static int pegasus_ambiguous_title = 0x7f1101be;

    public static int pegasus_auto_move_held = 0x7f1101bf;

    public static int pegasus_battery_critical_format = 0x7f1101c0;

    public static int pegasus_board_mismatch = 0x7f1101c1;

    public static int pegasus_location_required = 0x7f1101c2;

    /**
     * Positional specifiers such as %1$s let a translation reorder its arguments. getString(id,
     * args) maps them by index, so the argument order in code must stay fixed across locales.
     */
    public static int pegasus_mismatch_squares_format = 0x7f1101c3;

    public static int pegasus_permission_required = 0x7f1101c4;

    public static int pegasus_scan_empty = 0x7f1101c5;

    public static int pegasus_scan_failed = 0x7f1101c6;

    /**
     * getText(id) returns the styled CharSequence kept in the resource, while getString(id) drops
     * styling spans and returns plain text.
     */
    public static int pgn_fen_unreadable = 0x7f1101c7;

    public static int pgn_import_failed = 0x7f1101c8;

    public static int pgn_import_too_large = 0x7f1101ca;

    public static int pgn_position_invalid = 0x7f1101cb;

    public static int pgn_read_in_part = 0x7f1101cc;

    public static int pgn_read_in_part_title = 0x7f1101cd;

    public static int pgn_save_failed = 0x7f1101ce;

    public static int pgn_saved = 0x7f1101cf;

    public static int pgn_select_game_title = 0x7f1101d0;

    public static int piece_letters = 0x7f1101d1;

    public static int practice_info_format = 0x7f1101d2;

    public static int progress_puzzle_rating_format = 0x7f1101d5;

    public static int progress_puzzles_played_format = 0x7f1101d7;

    public static int progress_reset_confirm = 0x7f1101d8;

    public static int progress_reset_openings = 0x7f1101d9;

    public static int progress_reset_puzzles = 0x7f1101da;

    public static int progress_row_description_format = 0x7f1101db;

    public static int progress_status_new = 0x7f1101dc;

    public static int progress_status_shaky = 0x7f1101dd;

    /**
     * Percent signs in stored text count as format specifiers under getString(id, args), so
     * literal ones must be written as %% in the resource. A plain getString(id) leaves them
     * untouched.
     */
    public static int progress_status_solid = 0x7f1101de;

    public static int progress_status_some_format = 0x7f1101df;

    public static int promotion_title = 0x7f1101e4;

    public static int puzzle_counts_as_lost = 0x7f1101e5;

    public static int puzzle_info_format = 0x7f1101e9;

    public static int puzzle_info_rated_format = 0x7f1101ea;

    /**
     * Fetched texts can be joined with other fetched entries, but each piece is resolved
     * separately. A sentence built from several IDs is therefore put together by the calling code,
     * not by the resource system.
     */
    public static int spoken_bishop = 0x7f1101f1;

    public static int spoken_castles_long = 0x7f1101f2;

    public static int spoken_castles_short = 0x7f1101f3;

    public static int spoken_check = 0x7f1101f4;

    public static int spoken_king = 0x7f1101f5;

    public static int spoken_knight = 0x7f1101f6;

    public static int spoken_mate = 0x7f1101f7;

    public static int spoken_promotes = 0x7f1101f8;

    public static int spoken_queen = 0x7f1101f9;

    public static int spoken_rook = 0x7f1101fa;

    public static int spoken_score_format = 0x7f1101fb;

    public static int spoken_takes = 0x7f1101fc;

    /**
     * Nesting one string resource inside another needs format args: getString(a, getString(b))
     * resolves b first and passes its text as the first argument to a.
     */
    public static int status_black_to_move = 0x7f1101fe;

    /**
     * These IDs also work with any Resources instance of the app, such as one reached through a
     * view's getResources(), and for the same configuration it yields the same text.
     */
    public static int status_check = 0x7f1101ff;

    public static int status_checkmate_black = 0x7f110200;

    public static int status_checkmate_white = 0x7f110201;

    public static int status_chess960 = 0x7f110202;

    public static int status_chess960_format = 0x7f110203;

    public static int status_draw = 0x7f110204;

    public static int status_draw_fifty_moves = 0x7f110205;

    public static int status_draw_material = 0x7f110206;

    public static int status_draw_repetition = 0x7f110207;

    public static int status_earlier_position = 0x7f110208;

    public static int status_engine_strength_format = 0x7f110209;

    public static int status_engine_thinking = 0x7f11020a;

    public static int status_engine_unavailable_extras = 0x7f11020b;

    public static int status_engine_unavailable_retry = 0x7f11020c;

    public static int status_line_left_format = 0x7f11020d;

    public static int status_maia_strength_format = 0x7f11020e;

    public static int status_maia_thinking = 0x7f11020f;

    public static int status_maia_unavailable_retry = 0x7f110211;

    public static int status_mistake_practised = 0x7f110212;

    public static int status_practice_done = 0x7f110213;

    public static int status_puzzle_correct = 0x7f110214;

    public static int status_puzzle_find_move_black = 0x7f110215;

    public static int status_puzzle_find_move_white = 0x7f110216;

    public static int status_puzzle_finished = 0x7f110217;

    public static int status_puzzle_solution = 0x7f110218;

    public static int status_puzzle_solved = 0x7f110219;

    public static int status_puzzle_wrong = 0x7f11021a;

    public static int status_puzzle_you_play_black = 0x7f11021b;

    public static int status_puzzle_you_play_white = 0x7f11021c;

    public static int status_stalemate = 0x7f11021d;

    public static int status_training_auto_move = 0x7f11021e;

    public static int status_training_progress_format = 0x7f11021f;

    public static int status_training_progress_open_format = 0x7f110220;

    public static int status_training_wrong_move = 0x7f110221;

    public static int status_white_to_move = 0x7f110222;

    public static int status_with_note_format = 0x7f110223;

    /**
     * The last entry, 0x7f110228, has entry index 0x0228, that is 552, the highest string index
     * listed here.
     */
    public static int training_result_clean_format = 0x7f110224;

    public static int training_result_hints = 0x7f110225;

    public static int training_result_mistakes = 0x7f110226;

    public static int training_result_solid = 0x7f110227;

    public static int training_result_unrated = 0x7f110228;
}
