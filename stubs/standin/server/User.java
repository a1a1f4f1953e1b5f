// Stand-in for the back-end server's user record (account, password, area type, money, device, verification state).
package standin.server;

import java.math.BigDecimal;
import java.util.Map;

public class User {
    public int id;
    public String name;
    public String pwd;
    /** 1 Taiwan, 2 Hong Kong/Macau, 3 mainland China, 4 Malaysia (also the currency type). */
    public int type;
    public String nationCode;
    public String mobile;
    public String realName;
    public BigDecimal balance;
    public BigDecimal frozen = BigDecimal.ZERO;
    /** Bail deposit held for selling. */
    public BigDecimal deposit;
    /** 0 normal, 1 banned, 2 temporarily banned. */
    public int banned;
    /** The machine code of the known device; empty until the first login with one. */
    public String device;
    /** bIsValidateIDCard: 0 not verified, 1 verified, 2/3 other states. */
    public int idCard;
    /** Seller credit and good-rating percentage shown on goods pages. */
    public int credit;
    public String goodRate;
    public String lastLogin = "";

    static User fromSeed(Map<String, String> row) {
        User u = new User();
        u.id = Integer.parseInt(row.get("id"));
        u.name = row.get("name");
        u.pwd = row.get("pwd");
        u.type = Integer.parseInt(row.get("type"));
        u.nationCode = row.get("nationcode");
        u.mobile = row.get("mobile");
        u.realName = row.get("realname");
        u.balance = new BigDecimal(row.get("balance"));
        u.deposit = new BigDecimal(row.get("deposit"));
        u.banned = Integer.parseInt(row.get("banned"));
        u.device = row.get("device");
        u.idCard = Integer.parseInt(row.get("idcard"));
        u.credit = Integer.parseInt(row.get("credit"));
        u.goodRate = row.get("rate");
        return u;
    }
}
