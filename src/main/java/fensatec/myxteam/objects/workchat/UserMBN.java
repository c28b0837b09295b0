package fensatec.myxteam.objects.workchat;

/**
 * The chat service's user reply; token is its access token.
 */
public class UserMBN {
    /**
     * The only key read; lowercase, unlike the other payload classes.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
