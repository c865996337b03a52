package com.norbelix.android.activity.weather;

/**
 * Meteo di un giorno: condizione, temperature (Kelvin) e vento (m/s, gradi).
 * Il primo elemento della lista di JSONWeatherParser e' il meteo attuale,
 * i seguenti sono i giorni successivi.
 */
public class Weather {

    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    public String iconData;

    public static class CurrentCondition {
        String condition;
        String descr;
        String icon;
        int humidity;
        int pressure;
        long day;

        /** Gruppo della condizione (clear, clouds, rain...) */
        public String getCondition() {
            return condition;
        }

        public String getDescr() {
            return descr;
        }

        /** Codice dell'icona (drawable "w_" + codice) */
        public String getIcon() {
            return icon;
        }

        /** Umidita' in % */
        public int getHumidity() {
            return humidity;
        }

        /** Pressione in hPa */
        public int getPressure() {
            return pressure;
        }

        /** Giorno, timestamp Unix in secondi */
        public long getDay() {
            return day;
        }
    }

    public static class Temperature {
        double temp;
        double minTemp;
        double maxTemp;

        public double getTemp() {
            return temp;
        }

        public double getMinTemp() {
            return minTemp;
        }

        public double getMaxTemp() {
            return maxTemp;
        }
    }

    public static class Wind {
        double speed;
        int deg;

        /** Velocita' in m/s */
        public double getSpeed() {
            return speed;
        }

        /** Direzione in gradi */
        public int getDeg() {
            return deg;
        }
    }
}
