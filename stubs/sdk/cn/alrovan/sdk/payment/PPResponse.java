// Stand-in for the PP payment service's callback (cn.alrovan.sdk.payment), which no package registry
// serves: only the member this app calls.
package cn.alrovan.sdk.payment;

public interface PPResponse {
    /** status 0 = paid, 1 = not paid (btoken tells why). */
    void OnResponse(int status, String btoken);
}
