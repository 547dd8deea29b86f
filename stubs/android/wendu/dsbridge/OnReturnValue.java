// Stand-in for DSBridge (not served here): the page's answer.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
