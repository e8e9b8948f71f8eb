/*
 * Holds four request values and joins them in a fixed order, e.g. ("a", "b", "c", "d") gives
 * sender=a&cpId=b&cpServiceId=c&channelId=d. Values are appended as they are, without encoding,
 * and an unset field appears as the text null, as it does after the no-argument constructor.
 */
package unnamed;

/**
 * Parameters object for the payment request.
 */
public final class PayParams {

    public PayParams(String sender, String cpId, String cpServiceId, String channelId) {

        this.sender = sender;
        this.cpId = cpId;
        this.cpServiceId = cpServiceId;
        this.channelId = channelId;
    }

    public PayParams() {
    }

    // Builds the query string with the parameters
    public final String buildQuery() throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("sender=");
        sb.append(sender);
        sb.append("&cpId=");
        sb.append(cpId);
        sb.append("&cpServiceId=");
        sb.append(cpServiceId);
        sb.append("&channelId=");
        sb.append(channelId);

        return sb.toString();
    }
    private String sender;
    private String cpId;
    private String cpServiceId;
    private String channelId;
}
