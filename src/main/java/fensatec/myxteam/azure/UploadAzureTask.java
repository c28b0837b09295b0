/*
 * Background task taking string arguments and producing no result, next to a storage connection
 * string in key=value; form.
 */
package fensatec.myxteam.azure;

import android.os.AsyncTask;

public class UploadAzureTask extends AsyncTask<String, Void, Void> {

	public static final String storageConnectionString = "DefaultEndpointsProtocol=https;" + "AccountName=YOUR_ACCOUNT_NAME;"
			+ "AccountKey=YOUR_ACCOUNT_KEY";

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
}
