/*
 * Sends one billing activation request over HTTP on a background thread and reports the result on
 * an ActivationScreen. The constructor stores the account, product and card details, and start2
 * must come next: it supplies the display and screen and starts the thread. run wraps the details
 * in PayParams, sendRequest turns them into a "?" query, fetchResponse performs the GET and
 * ResponseParser splits the body into hRetValue and statusValue. Prefixes of both values are saved
 * in SaveStore record 1 and decide which screen state is shown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

import game.GameMIDlet;

public final class ActivationTask implements Runnable {
    public Display display;
    public String cardNumber;
    public SaveStore store;
    public String cardPassword;
    /**
     * Holds the open request so closeConnection can close it; it is set back to null only when
     * that close succeeds.
     */
    public HttpConnection connection;
    public String accountId, host, productId;

    public ActivationTask(String host, String accountId, String productId, String cardNumber,
                          String cardPassword) {
        this.host = host;
        this.accountId = accountId;
        this.productId = productId;
        this.cardNumber = cardNumber;
        this.cardPassword = cardPassword;
    }

    public final void start2(Display display, ActivationScreen screen) {
        store = new SaveStore();
        this.display = display;
        this.screen = screen;
        new Thread(this).start();
    }

    public final void run() {
        try {
            // 发送激活请求
            final ResponseParser responseParser;
            // Only the first character of hRetValue and the first four of statusValue are kept; a
            // shorter value makes substring throw, and the catch below only prints the trace.
            String hRetValue = (responseParser = sendRequest
                    (new PayParams
                    (accountId,
                     productId, cardNumber, cardPassword))).hRetValue.substring(0, 1);

            String statusValue = responseParser.statusValue.substring(0, 4);

            store = new SaveStore();
            store.updateRecord(1, hRetValue, statusValue);

            // hRetValue "0" with status 1300 or 1301 gives state 2 with a message; every other
            // result, such as "0" with "1302", gives state 3 with the status code set on the
            // screen.
            if (hRetValue.equals("0")) {
                if (statusValue.equals("1300")) {
                    screen.setState(2, "您已成功激活，请继续游戏。");
                    store.updateRecord(1, hRetValue, statusValue);

                    display.setCurrent(screen);
                } else if (statusValue.equals("1301")) {
                    screen.setState(2, "激活成功，本次激活不扣费，请继续游戏。");
                    store.updateRecord(1, hRetValue, statusValue);

                    display.setCurrent(screen);
                } else {
                    screen.responseCode = statusValue;
                    screen.setState(3, "");
                    display.setCurrent(screen);
                }
            } else {
                screen.responseCode = statusValue;
                screen.setState(3, "");

                display.setCurrent(screen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void closeConnection() {
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException e) {
                return;
            }

            this.connection = null;
        }
    }

    private String fetchResponse(String paraURL) throws Exception {
        // 通过网关代理访问，目标主机放在 X-Online-Host 头中
        String gateway = GameMIDlet.instance.getAppProperty("Billing-Gateway");
        // Without the Billing-Gateway property a built-in gateway is used; the path and then the
        // query from sendRequest are appended to it.
        String urlString = new StringBuffer(gateway != null ? gateway : "http://10.0.0.172:80/").append
                ("bizcontrol/OrderSingleGame").append
                (paraURL).toString();
        host = "gmp.i139.cn";
        this.connection = (HttpConnection) Connector.open(urlString);
        this.connection.setRequestProperty("X-Online-Host", host);
        this.connection.setRequestProperty("Accept", "*/*");
        this.connection.setRequestMethod("GET");
        InputStream is = this.connection.openInputStream();
        StringBuffer sb = new StringBuffer();
        screen.waiting = true;
        // On any status but 200 an empty body is returned; each byte becomes one char.
        if (this.connection.getResponseCode() == 200) {
            while (true) {
                int ch;
                if (-1 == (ch = is.read()))
                    break;

                sb.append((char) ch);
            }
        }

        is.close();
        this.connection.close();
        return sb.toString();
    }

    private ResponseParser sendRequest(PayParams params) throws Exception {
        return ResponseParser.parse(this.fetchResponse(new StringBuffer("?").append
                (params.buildQuery()).toString()));
    }

    public ActivationScreen screen;
}
