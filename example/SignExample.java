/*
 * Signs the space-joined arguments with the current time, then prints the sign and whether it
 * verifies.
 */
import com.calrovan.signature.SignUtils;

/**
 * Signs the data given on the command line at the current time, then verifies the sign.
 */
public class SignExample {
    public static void main(String[] args) throws Exception {
        String data = String.join(" ", args);
        long time = System.currentTimeMillis();

        String sign = SignUtils.getSignStr(time, data);
        System.out.println("sign: " + sign);
        // Rebuilds the timestamp=<time>,data=<data> text that getSignStr signed.
        System.out.println("verified: " + SignUtils.verificationSign("timestamp=" + time + ",data=" + data, sign));
    }
}
