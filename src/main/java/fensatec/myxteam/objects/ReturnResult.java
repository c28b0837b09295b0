package fensatec.myxteam.objects;

/**
 * Reply envelope of the web services: ErrorCode 0 means success, Data holds the parsed payload.
 */
public class ReturnResult {

    /**
     * Field names keep the capitals of the reply keys.
     */
    private int ErrorCode;
    private String ErrorMessage;
    /**
     * Untyped, so whoever reads it must know which payload type a call returns.
     */
    private Object Data;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }
}
