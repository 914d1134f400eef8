/*
 * Classes that the tests discover: a documented service class, a class with no static method, an
 * extension class without comments and a deprecated class.
 */
package io.toro.gloop.develop.util

/**@
 * Greets people.
 */
class SampleService {

    /**@
     * Says hello to a name.
     */
    static String greet(String name, int times) {
        (["Hello $name"] * times).join(' ')
    }

    static String[] names() {
        ['a', 'b'] as String[]
    }

    @Deprecated
    static void old() throws IOException {
    }

    String instanceGreeting() {
        'hi'
    }
}

class SampleNoStatic {

    String instanceGreeting() {
        'hi'
    }
}

class SampleExtension {

    static String shout(String self) {
        self.toUpperCase()
    }
}

@Deprecated
class SampleDeprecated {

    static int[][] grid() {
        new int[0][0]
    }
}
