/*
 * Holds the latest battery level, temperature and voltage readings as public static ints and turns
 * them into display strings for widgets. Callers set the three value fields and then call
 * formatStrings, which rebuilds the private strings that the getters return. Until formatStrings
 * has run, each getter returns "0".
 */
package de.pelrovik.android.ultimatebattery.widget;

import de.pelrovik.android.ultimatebattery.PrefHandler3;

public class Values4Widgets {
	
private static String BATT_LEVEL_str = "0";
private static String BATT_TEMP_str = "0";
private static String BATT_VOLTAGE_str = "0";

public static int BATT_LEVEL_value = 0;
public static int BATT_TEMP_value = 0;
public static int BATT_VOLTAGE_value = 0;

/**
 * Readings of one volt or more go through Double.toString, so 4123 mV gives "4.123V". Smaller
 * readings split the millivolt digits after the first digit with a dot and add " V", and a single
 * digit only gets "V".
 */
private final static String getBattery_formated_Voltage(int mvolt) {
		String volt_string;
		double volt = mvolt / 1000.0;

		if (volt >= 1) {
			volt_string = Double.toString(volt) + "V";
		} else {
			volt_string = Integer.toString(mvolt);

			if (volt_string.length() > 1) {
				volt_string = volt_string.substring(0, 1) + "."
						+ volt_string.substring(1, volt_string.length()) + " V";
			} else {
				volt_string = volt_string + "V";
			}
		}

		return volt_string;
}

public static void formatStrings(){
	BATT_LEVEL_str = Integer.toString(BATT_LEVEL_value) + "%";
	
	// The temperature value is in tenths of a degree. For example, 287 becomes 28.7, shown in
	// Fahrenheit as 1.8 * 28.7 + 32 = 83.66 when chosen, which intValue truncates (28 or 83),
	// and then the preference symbol is appended.
	double temperature = (double) BATT_TEMP_value / 10;
	if (PrefHandler3.getPref_temperature() != 0) temperature = 1.8 * temperature + 32;
	int temperature_converted = new Double(temperature).intValue();
	
	BATT_TEMP_str = Integer.toString(temperature_converted) + PrefHandler3.getPref_temperature_symbol();
	BATT_VOLTAGE_str = getBattery_formated_Voltage(BATT_VOLTAGE_value);
}

public static final String getBATT_LEVEL_str() {
	return BATT_LEVEL_str;
}

public static final String getBATT_TEMP_str() {
	return BATT_TEMP_str;
}

public static final String getBATT_VOLTAGE_str() {
	return BATT_VOLTAGE_str;
}

}
