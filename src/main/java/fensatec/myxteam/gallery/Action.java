package fensatec.myxteam.gallery;

/**
 * Custom action strings; an intent must carry exactly these values to match.
 */
public class Action {
	
	/**
	 * Use when do Pick Image
	 * */
	public static final String ACTION_PICK = "luminous.ACTION_PICK";
	
	/**
	 * Use when do multiple pick Image
	 * */
	public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
}
