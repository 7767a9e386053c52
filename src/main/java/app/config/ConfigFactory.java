/*
 * create wraps the item list in an ExchangeAccountService; newDefaultBuilder returns a builder
 * chain seeded with ConfigEncoder.CONFIG and true.
 */
package app.config;

import java.util.List;

public abstract class ConfigFactory {
    
    public abstract List getItems();

    public static ConfigFactory create(List aItems) {
        return new ExchangeAccountService(aItems);
    }

    public static d5.a_2 newDefaultBuilder() {
        return new f5.d_2().j(ConfigEncoder.CONFIG).k(true).i();
    }

}
