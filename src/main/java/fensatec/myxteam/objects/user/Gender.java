/*
 * Three fixed gender label strings, kept as display text constants.
 */
package fensatec.myxteam.objects.user;

public class Gender {
    public static final String NAM = "Nam";
    public static final String NU = "Nữ";
    public static final String KHONG_XAC_DINH = "Không xác định";
}
