/*
 * Checks that ReflectUtils lookups find private members declared on a superclass, whether given an
 * instance or the Class of the subclass. When nothing in the class tree matches, getMethod3 must
 * throw NoSuchMethodException.
 */
package com.netease.ntunisdk.unifix.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {

    /**
     * Base holds only private or package members, and Child declares none, so each lookup must
     * climb from Child to Base.
     */
    static class Base {
        private int hidden = 7;

        private Base(String name) {
        }

        Base() {
        }

        private String secret() {
            return "s";
        }
    }

    static class Child extends Base {
    }

    @Test
    public void lookupsClimbTheClassTreeAndThrowWhenNothingIsFound() throws Exception {
        assertNotNull(ReflectUtils.getActivityThread(RuntimeEnvironment.getApplication(), null));
        Child child = new Child();
        assertEquals(Base.class, ReflectUtils.getConstructor(child, String.class).getDeclaringClass());
        assertEquals(Base.class, ReflectUtils.getConstructor(Child.class, String.class).getDeclaringClass());
        // Reading a private field of another class only works if the returned Field was made
        // accessible; otherwise get would throw IllegalAccessException.
        assertEquals(7, ReflectUtils.getField2(child, "hidden").get(child));
        assertEquals(7, ReflectUtils.getField3(Child.class, "hidden").get(child));
        assertEquals("s", ReflectUtils.getMethod2(child, "secret").invoke(child));
        assertEquals("s", ReflectUtils.getMethod3(Child.class, "secret").invoke(child));
        try {
            ReflectUtils.getMethod3(Child.class, "missing");
            fail();
        } catch (Exception e) {
            // Only NoSuchMethodException passes; any other exception type fails the test.
            assertTrue(e instanceof NoSuchMethodException);
        }
    }
}
