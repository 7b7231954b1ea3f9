package md.dev.response;

public class Response {

    private final int CODE;
    private final String RESPONSE;

    public Response(int code, String body) {
        CODE = code;
        RESPONSE = body;
    }

    /**
     *
     * @return if it's ok response return true. False if not
     */
    public boolean isOk() {
        // Only exactly 200 counts as ok; other 2xx codes such as 201 or 204 return false.
        return 200 == CODE;
    }

    public int getCode() {
        return CODE;
    }

    public String getResponse() {
        return RESPONSE;
    }
}
