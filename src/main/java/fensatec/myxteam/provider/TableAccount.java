/*
 * Names of the account table and its columns, used by ProviderUtils as the keys it writes; it
 * never sets the id column.
 */
package fensatec.myxteam.provider;

public class TableAccount {
    public static final String TABLE_NAME_ACCOUNT = "account";

    /**
     * columns of account table.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_FULL_NAME = "full_name";
    public static final String COLUMN_AVATAR = "avatar";

}
