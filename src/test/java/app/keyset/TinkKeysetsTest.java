package app.keyset;

import org.junit.Test;

public class TinkKeysetsTest {

    @Test
    public void configSetsAreBuiltWhenTheClassLoads() throws Exception {
        // the static block merges and names the three registry configurations
        Class.forName("app.keyset.TinkKeysets", true, getClass().getClassLoader());
    }
}
