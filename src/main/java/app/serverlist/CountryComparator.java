/*
 * Orders servers by country name using case-sensitive string order. A null server compares equal
 * to any other.
 */
package app.serverlist;

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity;

import java.util.Comparator;

public final class CountryComparator implements Comparator<ConnServerEntity> {
    @Override
    public int compare(ConnServerEntity o1, ConnServerEntity o2) {
        if (o1 == null || o2 == null) return 0;

        return o1.getCountryName().compareTo(o2.getCountryName());

    }
}
