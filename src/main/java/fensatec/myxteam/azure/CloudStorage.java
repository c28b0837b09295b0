/*
 * Integer codes 0 to 4, one for each storage provider named by a constant.
 */
package fensatec.myxteam.azure;

public class CloudStorage {
	
	public static final int MYXTEAM = 0;
	public static final int GOOGLE_DRIVE = 1;
	public static final int SKY_DRIVE = 2;
	public static final int DROPBOX = 3;
	public static final int AZURE = 4;

}
