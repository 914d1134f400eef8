/*
 * The example's own classes: a documented service class and an extension class, named by the
 * descriptors under META-INF/services.
 */
package example

/**@
 * Weather helpers.
 */
class WeatherService {

    /**@
     * Converts a temperature from Celsius to Fahrenheit.
     */
    static double toFahrenheit(double celsius, int precision) {
        (celsius * 9 / 5 + 32).round(precision)
    }

    /**@
     * Lists the known cities.
     */
    static String[] cities() {
        ['Manila', 'Cebu'] as String[]
    }

    @Deprecated
    static String forecast(String city) throws IOException {
        throw new IOException("No forecast for $city")
    }

    String greeting() {
        'not a service'
    }
}

class WeatherExtension {

    static String shout(String self) {
        self.toUpperCase()
    }
}
