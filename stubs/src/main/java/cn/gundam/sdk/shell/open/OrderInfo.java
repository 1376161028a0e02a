// Stand-in for the UC game SDK (sign-in and billing service): the order a pay event (7/8)
// reports, made from the pay call's parameters.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String cpOrderId;
    private final String orderAmount;

    public OrderInfo(String cpOrderId, String orderAmount) {
        this.cpOrderId = cpOrderId;
        this.orderAmount = orderAmount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
