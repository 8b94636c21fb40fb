package com.mibeza.rank;

/**
 * The library's texts and the host app's resource ids. MibeZaFacade.init fills them in; the
 * dialog reads them.
 */
public class RankR {

	public static class string {
		public static String remote_submit;
		public static String local_sumbit;
		public static String text_submit;
		public static String notnull;
		public static String wait;
		public static String rank_info;
		public static String save_info;
		public static String submitTitle;
	}

	public static class id {
		public static int listView;
		public static int rankId;
		public static int name;
		public static int score;
	}

	public static class layout {
		public static int list;
		public static int rank_dialog;
		public static int loading;
	}
}
