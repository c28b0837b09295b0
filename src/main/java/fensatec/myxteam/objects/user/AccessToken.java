package fensatec.myxteam.objects.user;

/**
 * The token reply of the sign-in endpoints; its keys are snake_case.
 */
public class AccessToken {
    /**
     * Field names match the snake_case keys, so renaming one leaves it unfilled.
     */
    private String access_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
