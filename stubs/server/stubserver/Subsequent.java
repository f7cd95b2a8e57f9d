// Backend stand-in (stubs/server): the return visits (复诊, goodsType "5") of the other version's
// screens: the doctor's list of return visits waiting to be taken (SubsequentInQuiryFragment) and
// taking one (seckill, as Orders takes the home tab's orders).
package stubserver;

import java.util.Map;

/** A return visit is an order of Store.orders with goodsType "5" and fuzhenId = its subjectId. */
final class Subsequent {

    private Subsequent() {
    }

    static void register(Map<String, StubServer.Route> routes) {
        // SubsequentInQuiryFragment: token, did, currPage, pageSize; one page of the did's waiting return visits
        routes.put("/fuzhen/seldoctorfuzhenlist", (r, s) -> Routes.page(r, s.waitingOrders(Routes.managed(r, s), "5")));
        // SubsequentInQuiryFragment, OrdersSubsequentActivity: token, orderId, did
        routes.put("/doctor/service/fuzhenseckill", (r, s) -> Orders.seckill(r, s, "5"));
    }
}
