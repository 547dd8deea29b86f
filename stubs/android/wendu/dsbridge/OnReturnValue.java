// Stand-in for the DSBridge library, which no registry reached here serves: the page's answer to a call.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
