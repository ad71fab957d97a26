// Stand-in for the SMS billing service that GameScreen.run calls; no such service can be had here.
// It answers unpaid: only a test's own call to setPaid makes a payment succeed.

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PayService {

    private static boolean paid;

    /** For tests only: the answer that the next payments give. */
    static void setPaid(boolean value) {
        paid = value;
    }

    /** Shows that a payment was asked for, and answers whether it was paid. */
    public static boolean startPayment(MIDlet midlet, Displayable screen, String promo,
            String channel, String product, String item, String count, int price) {
        System.out.println(new StringBuffer("PayService: ").append(promo).toString());
        return paid;
    }

    public static void recordPurchase(String item, int count) {
        System.out.println(new StringBuffer("PayService: purchase ").append(item).toString());
    }
}
