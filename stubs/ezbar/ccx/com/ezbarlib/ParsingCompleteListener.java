package ezbar.ccx.com.ezbarlib;

/**
 * Plain stand-in for the ezbar scanner's ParsingCompleteListener (not served): told the text of a scanned code.
 */
public interface ParsingCompleteListener {

    void onComplete(String result, String path);
}
