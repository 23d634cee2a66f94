// Stands in for the Torrono ad SDK's bundled OkGo HTTP layer (not served by any registry): no cache, no network.
package app.sdk.core.okgo.db;

import java.util.ArrayList;
import java.util.List;

/** The stand-in keeps no cache: every query finds nothing. */
public class CacheDao {
    public List query(String[] columns, String selection, String[] args, String groupBy, String having, String orderBy, String limit) {
        return new ArrayList<>();
    }
}
