/*
 * Checks that model classes build their fields from JSON shaped like the server's replies, and
 * that parsed objects survive a round trip through Java serialization. Two fixed goods-type
 * snippets feed GoodType directly and are also embedded in full goods-detail JSON built by
 * goodsDetailJson. serializedAndRead writes an object to bytes and reads it back, so equality
 * between the original and its copy can be asserted. The tests share only constants, so they can
 * run in any order.
 */
package com.i7391.i7391App.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.i7391.i7391App.model.cashbank.CashBank;
import com.i7391.i7391App.model.goodinfodetail.GoodType;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The model parsers on the server's JSON as api/endpoints.md gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    /**
     * Type object of a game item: goods type, server and game, each with an id and a title.
     */
    private static final String GAME_TYPE = "{\"GoodsType\":{\"id\":\"02\",\"title\":\"道具\"},"
            + "\"GameServer\":{\"id\":\"7\",\"title\":\"一區\"},\"GameInfo\":{\"id\":\"31\",\"title\":\"天堂\"}}";

    /**
     * GoodType is also built from this card shape, whose keys are CardCates and CardPoints instead
     * of GameServer and GameInfo, so its parsing copes with either set of keys.
     */
    private static final String CARD_TYPE = "{\"GoodsType\":{\"id\":\"04\",\"title\":\"點卡\"},"
            + "\"CardCates\":{\"id\":\"5\",\"title\":\"卡\"},\"CardPoints\":{\"id\":\"9\",\"title\":\"100點\"}}";

    @Test
    public void paginationTakesTheTotalOfThePagingObject() throws JSONException {
        // Pagination gets only the inner pagination object as a string, the form getString
        // returns; page and pagesize are present, but only total is checked.
        JSONObject page = new JSONObject("{\"status\":true,\"data\":[{}],\"pagination\":{\"page\":2,\"pagesize\":20,\"total\":57}}");
        assertEquals(57, new Pagination(page.getString("pagination")).getTotal());
    }

    @Test(expected = JSONException.class)
    public void paginationWithoutTotalIsAParseError() throws JSONException {
        // Without total the constructor throws JSONException, so a reply lacking it fails at parse
        // time.
        new Pagination("{\"page\":1,\"pagesize\":20}");
    }

    /** A goods detail as the server sends it, of the game GAME_TYPE; accountAttribute is the JSON value as written. */
    private static String goodsDetailJson(String name, String goodsNo, String price, String remain,
            String accountAttribute, String avgPrice) {
        // Built by concatenation rather than JSONObject so accountAttribute can be spliced in raw,
        // either an empty-string literal or a whole object. The keys behind isInBlackList and
        // getTiSellStatus are absent, so those getters report their defaults.
        return "{\"ncGoodsName\":\"" + name + "\",\"vcGoodsNo\":\"" + goodsNo + "\",\"dcPrice\":\"" + price
                + "\",\"iRemainNums\":\"" + remain + "\",\"Type\":" + GAME_TYPE
                + ",\"dCreateTime\":\"2026-12-01 10:00:00\",\"iAssignUserId\":\"0\",\"ncGoodsDesc\":\"d\","
                + "\"AccountAttribute\":" + accountAttribute + ",\"dcAvgPrice\":\"" + avgPrice + "\",\"mSaleQuantity\":\"1\","
                + "\"SalesVolume\":\"5\",\"SecurityService\":{\"Mobile\":{\"title\":\"m\"},\"Tel\":{\"title\":\"t\"},"
                + "\"IDCard\":{\"title\":\"i\"},\"BailValid\":{\"title\":\"b\"}},\"imgurl\":\"\",\"Smallimgurl\":\"\"}";
    }

    @Test
    public void goodsDetailDropsThousandSeparatorsAndDefaultsOptionalKeys() throws JSONException {
        // The price "1,234.50" goes in with a comma and comes back as "1234.50": separators are
        // stripped and the decimals stay as text. AccountAttribute is the empty string here, and
        // the constructor accepts it.
        GoodsInfoDetail detail = new GoodsInfoDetail(goodsDetailJson("金幣", "G1", "1,234.50", "3", "\"\"", "1200"));
        assertEquals("1234.50", detail.getDcPrice());
        assertEquals("天堂", detail.getType().getGameInfo().getTitle());
        // There is no black-list key in the JSON, so false is the default.
        assertFalse(detail.isInBlackList());
        assertEquals(0, detail.getTiSellStatus());
    }

    @Test
    public void goodTypesParsedFromTheSameJsonAreEqual() throws JSONException {
        // Two separately parsed instances compare equal, so GoodType has value equality; the card
        // type is not equal to the game type.
        assertEquals(new GoodType(GAME_TYPE), new GoodType(GAME_TYPE));
        assertFalse(new GoodType(CARD_TYPE).equals(new GoodType(GAME_TYPE)));
    }

    @Test
    public void goodTypesParsedFromJsonPassThroughSerialization() throws Exception {
        // ObjectOutputStream throws if any non-transient field of the parsed object is not
        // serializable, so this also checks what the parser stores for both type shapes.
        assertEquals(new GoodType(GAME_TYPE), serializedAndRead(new GoodType(GAME_TYPE)));
        assertEquals(new GoodType(CARD_TYPE), serializedAndRead(new GoodType(CARD_TYPE)));
    }

    @Test
    public void goodsDetailParsedFromJsonPassesThroughSerialization() throws Exception {
        // A full account object whose booleans arrive as the strings True and False.
        String account = "{\"ncProfession\":\"法師\",\"siRank\":\"60\",\"tiGender\":\"1\",\"bIsReally\":\"True\","
                + "\"bIsResetPwd\":\"False\",\"bIsBindSafeCard\":\"True\",\"bIsHavingAffidavit\":\"False\"}";
        GoodsInfoDetail detail = new GoodsInfoDetail(goodsDetailJson("帳號", "G2", "500", "1", account, "480"));
        GoodsInfoDetail read = (GoodsInfoDetail) serializedAndRead(detail);
        // Nested parts are compared with equals, so AccountAttribute, SecurityService and GoodType
        // each need value equality for these checks to pass.
        assertEquals(detail.getAccountAttribute(), read.getAccountAttribute());
        assertEquals(detail.getSecurityService(), read.getSecurityService());
        assertEquals(detail.getType(), read.getType());
    }

    @Test
    public void managedGoodsRowParsedFromJsonPassesThroughSerialization() throws Exception {
        // A goods-manager row whose numbers and booleans are JSON literals, not strings, and whose
        // Type has titles but no ids, so parsing succeeds without ids.
        JSONObject row = new JSONObject("{\"vcGoodsNo\":\"G3\",\"cGoodsCates\":\"02\",\"cGoodsKind\":\"1\",\"tiSellStatus\":2,"
                + "\"ncGoodsName\":\"金幣\",\"dCreateTime\":\"2026-12-01 10:00:00\",\"iRemainNums\":3,\"iTotalNums\":3,\"iPrice\":12.5,"
                + "\"bIsAdvertise\":false,\"bBidOverdue\":false,\"dBidOverdue\":\"\",\"iBidPrice\":0,\"bIsAssign\":false,"
                + "\"iAssignUserId\":0,\"dOverdue\":\"2027-01-01\",\"Type\":{\"GameServer\":{\"title\":\"一區\"},\"GameInfo\":{\"title\":\"天堂\"}}}");
        GoodsManagerGoodsListItem read = (GoodsManagerGoodsListItem) serializedAndRead(new GoodsManagerGoodsListItem(row));
        assertEquals("天堂", read.getType().getGameInfo().getTitle());
        assertEquals("一區", read.getType().getGameServer().getTitle());
    }

    /** The object written with Java serialization, as an Intent extra or a saved state holds it, and read back. */
    private static Object serializedAndRead(Serializable object) throws Exception {
        // Closing the output stream flushes its buffered block data before toByteArray is read.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        // Reading back builds a new object graph, so the callers' equality checks compare distinct
        // instances.
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void cashBankDecodesTheBase64RegExp() throws JSONException {
        // "^[0-9]{12}$" in Base64
        JSONObject bank = new JSONObject("{\"iBankId\":8,\"ncBankName\":\"台灣銀行\",\"iBankRouteId\":4,"
                + "\"ncRegExp\":\"XlswLTldezEyfSQ=\",\"ncMemo\":\"\"}");
        // The constructor decodes ncRegExp from Base64, so getNcRegExp returns the pattern text
        // itself.
        CashBank cashBank = new CashBank(bank);
        assertEquals("^[0-9]{12}$", cashBank.getNcRegExp());
        // The JSON has no English-name key, so the flag defaults to 0.
        assertEquals(0, cashBank.getIsNeedEngName());
    }
}
