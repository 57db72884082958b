// Stand-in for the app's API server: the lotteries (lottery/list), the server's setting at start.
package stubserver;

import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiServer.*;

final class LotteryApi {

    /** Shaped like LotteryListModel.LotteryList; status 1 open, 2 drawing, 3 to claim, 4 ended, 5 disabled. */
    static class Lottery {
        String lottery_id, title, desc, unit_price, create_time, thumb = "";
        int num_join, num_max, status = 1;
    }

    final List<Lottery> lotteries = new ArrayList<>();

    static void register(ApiServer s) {
        LotteryApi a = new LotteryApi();
        a.lottery("1", "十元话费", "满10人次开奖，抽出1人得十元话费", "10", 10);
        a.lottery("2", "一百体力", "满5人次开奖，抽出1人得一百体力", "5", 5);
        s.route("lottery/list", a::list);
    }

    private void lottery(String id, String title, String desc, String unitPrice, int max) {
        Lottery l = new Lottery();
        l.lottery_id = id;
        l.title = title;
        l.desc = desc;
        l.unit_price = unitPrice;
        l.num_max = max;
        l.create_time = TaskApi.time(Store.now());
        lotteries.add(l);
    }

    Reply list(Req r) {
        return ok(as(LotteryListModel.class, page(lotteries, r)));
    }
}
