package stubserver;

/**
 * Publishes a follow task straight into the server's task list, as task/auth_add does once the publishing
 * issue serves it (tests then publish through it instead).
 */
public final class FollowTasks {
    public static String publish(ApiServer s, Store.User owner, String productId, String link, int quantity, boolean top) {
        synchronized (s.store) {
            FollowTaskApi.Task t = new FollowTaskApi.Task();
            t.id = s.follow.tasks.size() + 1;
            t.owner = owner;
            for (FollowTaskApi.Platform pf : s.follow.platforms)
                for (FollowTaskApi.Product p : pf.products) if (p.product_id.equals(productId)) t.product = p;
            t.target_url = link;
            t.quantity = quantity;
            t.is_top = top ? 1 : 0;
            t.create_time = Store.now();
            s.follow.tasks.add(t);
            return String.valueOf(t.id);
        }
    }
}
