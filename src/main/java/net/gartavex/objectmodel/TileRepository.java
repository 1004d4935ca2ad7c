/*
 * Caches every row of the tile table in a lazily created single instance. The constructor loads
 * the table once. get filters by name and by page availability, and getEnabledTiles returns
 * enabled tiles in position order. updateWithDto first disables every tile and resets its color,
 * then enables and numbers the tiles named by the server array and saves each one.
 */
package net.gartavex.objectmodel;

import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.TileInfoDto;

import java.util.ArrayList;
import java.util.Collections;

import net.gartavex.data.DataContext;
import net.gartavex.data.Repository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TileRepository extends Repository<Tile> {
    private static final Logger logger = LoggerFactory.getLogger(TileRepository.class);

    private static TileRepository _Current;

    /**
     * clean and cleanCurrent drop the instance, so the next call here reloads the table from the
     * database.
     */
    public static TileRepository getCurrent() {
        if (_Current == null) {
            _Current = new TileRepository();
        }

        return _Current;
    }

    private TileRepository() {
        logger.debug("loading Tile Repository");

        _List = new ArrayList<>();
        // This Tile only supplies the column list for the select.
        Tile temp = new Tile();
        Cursor reader = DataContext.getCurrent().select(null, true, getTableName(),
                temp.getColumnNames());

        // A null cursor leaves the cache empty; it is not an error.
        if (reader != null) {
            while (reader.moveToNext()) {
                _List.add(new Tile(reader));
            }
            reader.close();
        }
    }

    @Override
    public String getTableName() {
        return "tile";
    }

    @Override
    public Tile get(String serviceName) {
        logger.debug("get tile, service name:'{}'", serviceName);

        // A name with no TileDependency is returned whenever it exists. For example, "PAYMENT"
        // returns null while the payment page is unavailable, even though the row exists.
        TileDependency tileDependency = TileDependency.getValue(serviceName);
        if (tileDependency == null || tileDependency.isAvailable())
            for (Tile t : _List) {
                if (t.getName().equals(serviceName))
                    return t;
            }

        return null;
    }

    public ArrayList<Tile> getEnabledTiles() {
        ArrayList<Tile> mEnabledServices = new ArrayList<>();
        for (Tile t : _List) {
            if (t.isEnabled())
                mEnabledServices.add(t);
        }
        Collections.sort(mEnabledServices);
        logger.debug("enabled tiles are: '{}'", mEnabledServices);
        return mEnabledServices;
    }

    @Override
    public void clean() {
        super.clean();
        _Current = null;
    }

    public static synchronized void cleanCurrent() {
        _Current = null;
    }

    /**
     * A null array leaves every tile unchanged. Positions count only the tiles found: the DTOs [A,
     * missing, B] give A position 0 and B position 1. Tiles hidden through get stay disabled after
     * the reset.
     */
    public void updateWithDto(TileInfoDto[] tileInfoDtos) {
        if (tileInfoDtos != null) {
            logger.debug("reset tile repository.");
            // The reset pass must come first so that tiles missing from the server list end up
            // disabled, with their default color.
            for (Tile t : _List) {
                t.setBackgroundColorCode();
                t.setEnabled(false);
                t.saveChanges();

            }
            logger.debug("apply changes according to message bank");
            int position = 0;
            for (TileInfoDto tileInfoDto : tileInfoDtos) {
                Tile tile = get(tileInfoDto.getServiceName());
                if (tile != null) {
                    // A color code of 0 keeps the default color applied in the reset pass.
                    if (tileInfoDto.getColorCode() != 0)
                        tile.setBackgroundColorCode(tileInfoDto.getColorCode());
                    tile.setEnabled(true);
                    tile.setPosition(position++);
                    tile.saveChanges();
                } else {
                    logger.warn("The responding tile for service '{}' doesn't exist", tileInfoDto.getServiceName());
                }
            }
            setChanged();
        } else {
            logger.debug("tileInfoDto is null");
        }
    }
}
