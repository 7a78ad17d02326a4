/*
 * Checks the app's rule-level helpers under Robolectric; each test builds its input directly and
 * compares a returned value or a joined string. Every test starts from Host.prepare and a fresh
 * plain Activity, which serves as the Context for the view model, the country helper and the
 * dialog. Register validation is probed by changing one field of a valid set at a time. JsonParser
 * is fed relaxed JSON with unquoted keys and values. DoPost runs against a loopback HttpServer
 * that records each request's Authorization header and body.
 */
package com.talnevex.client;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Dialogs.RequestCarDialg;
import com.talnevex.client.Helpers.JsonHelper.CountryHelper;
import com.talnevex.client.Helpers.JsonHelper.JsonParser;
import com.talnevex.client.Model.Car;
import com.talnevex.client.Model.City;
import com.talnevex.client.Model.Country;
import com.talnevex.client.Model.HttpRespones;
import com.talnevex.client.Model.PaymentType;
import com.talnevex.client.Model.ReservatioinType;
import com.talnevex.client.ServiceHandlers.DoPost;
import com.talnevex.client.ServiceHandlers.PostRequest;
import com.talnevex.client.ViewModels.RegisterViewModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules: register validation, radius and zoom by phase, countries and cities, JsonParser, DoPost, the two-hour rule. */
@RunWith(HostRunner.class)
public class RulesTest {
    /**
     * Rebuilt before each test; it supplies resources and string lookups, so expected error
     * messages are read through the same activity as the validator uses.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Host.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fills a RegisterViewModel from a seven-slot array in the order first name, last name,
     * country id, city id, number, password, email, and returns Validate's errorMessage. The two
     * id slots go through Integer.parseInt, so they must hold digits or the helper throws.
     */
    private String register(String[] v) {
        RegisterViewModel model = new RegisterViewModel(activity);
        model.firstName = v[0];
        model.lastName = v[1];
        model.country = new Country();
        model.country.id = Integer.parseInt(v[2]);
        model.city = new City();
        model.city.id = Integer.parseInt(v[3]);
        model.number = v[4];
        model.password = v[5];
        model.email = v[6];
        return model.Validate().errorMessage;
    }

    @Test
    public void registerValidation() {
        // The valid baseline must give an empty message; each bad case below departs from it by
        // exactly one field.
        String[] good = {"Ali", "Saud", "1", "2", "501234567", "secret", "ali.s@mail.com.sa"};
        assertEquals("", register(good));
        // Each row is slot index, replacement value and expected message resource. The rows pin
        // the limits: two-letter names fail, id 0 means nothing was chosen, an empty or
        // eight-digit number fails, a number starting with 0 is refused, five password characters
        // are too few, and both an empty address and "ali@mail" fail.
        Object[][] bad = {{0, "Al", R.string.enter_your_fname}, {1, "Sa", R.string.enter_your_lname},
                {2, "0", R.string.choose_country}, {3, "0", R.string.choose_city}, {4, "", R.string.enter_mobi},
                {4, "50123456", R.string.m_cannot_less_than}, {4, "050123456", R.string.cant_start},
                {5, "secre", R.string.enter_your_password}, {6, "", R.string.enter_your_email}, {6, "ali@mail", R.string.wrong_email}};
        for (Object[] c : bad) {
            // Cloning keeps the baseline intact, so only the changed field's rule can produce the
            // message.
            String[] v = good.clone();
            v[(int) c[0]] = (String) c[1];
            assertEquals(activity.getString((int) c[2]), register(v));
        }
    }

    @Test
    public void radiusAndZoomByPhase() {
        // Expected values for phases 0 to 5: the radius widens 5000, 5000, 10000, 25000, 50000 and
        // falls back to 5000 at phase 5, while the zoom steps down 12, 12, 11, 10, 9 and returns
        // to 12.
        int[] radius = {5000, 5000, 10000, 25000, 50000, 5000};
        float[] zoom = {12, 12, 11, 10, 9, 12};
        for (int phase = 0; phase < 6; phase++) {
            // phaseNumber is static, so both getters read whatever the loop last set, and it is
            // left at 5 afterwards.
            AppStateContext.phaseNumber = phase;
            assertEquals(radius[phase], AppStateContext.getRaduis());
            assertEquals(zoom[phase], AppStateContext.getCameraZoom(), 0);
        }
    }

    /**
     * Appends each city name with a trailing semicolon, so one city gives "name;" and an empty
     * list gives "".
     */
    private String cities(int countryId) {
        String names = "";
        for (City city : CountryHelper.getCities(activity, countryId))
            names += city.Name + ";";
        return names;
    }

    @Test
    public void countriesAndCities() {
        List<Country> countries = CountryHelper.getCountries(activity);
        // The first two entries are the countries with ids 1 and 2 used below; the third entry has
        // id 0.
        assertEquals("Saudi Arabia Egypt 0", countries.get(0).nameEn + " " + countries.get(1).nameEn + " " + countries.get(2).id);
        assertEquals("Riyadh;Jeddah;Dammam;", cities(1));
        assertEquals("Cairo;Alexandria;Giza;", cities(2));
        // An id with no cities still yields a single placeholder entry rather than an empty list.
        assertEquals("Choose city;", cities(9));
        // Lookup ignores case ("sa" and "EG" both match) and returns 0 for a code with no country.
        assertEquals(1, CountryHelper.getCountryID(activity, "sa"));
        assertEquals(2, CountryHelper.getCountryID(activity, "EG"));
        assertEquals(0, CountryHelper.getCountryID(activity, "FR"));
        // The adjusted number puts the country's dialing prefix in 00 form in front: 501234567
        // becomes 00966501234567.
        assertEquals("00966501234567", CountryHelper.getAdjustedNumber(countries.get(0), "501234567"));
    }

    @Test
    public void jsonParsers() {
        // org.json accepts the unquoted keys and values. Lat and Lng fill both the
        // lattitude/longitude fields and the coordinates object, as the last four values show.
        Car car = JsonParser.getCarsFromString("{items:[{Id:4,Name:Sami,PhoneNumber:'0551',HasImage:true,Lat:24.7,Lng:46.6,CarModel:Camry,CarPlateNumber:'ABC 12'}]}").get(0);
        assertEquals("4 Sami 0551 true Camry ABC 12 24.7 46.6 24.7 46.6", car.id + " " + car.name + " " + car.phoneNumber + " " + car.hasImage + " " + car.carModel
                + " " + car.carPlateNumber + " " + car.lattitude + " " + car.longitude + " " + car.coordinates.getLatitude() + " " + car.coordinates.getLongitude());
        // An empty items array gives an empty list, while a missing items key or a car lacking
        // required fields gives null instead of throwing.
        assertEquals(0, JsonParser.getCarsFromString("{items:[]}").size());
        assertNull(JsonParser.getCarsFromString("{cars:[]}"));
        assertNull(JsonParser.getCarsFromString("{items:[{Id:4,Name:Sami}]}"));
        // One array feeds both parsers, which read the same Id, EnglishName and ArabicName keys;
        // get(1) checks that order is kept.
        String types = "[{Id:1,EnglishName:Cash,ArabicName:'نقدا'},{Id:3,EnglishName:Card,ArabicName:'بطاقة'}]";
        PaymentType pay = JsonParser.getPaymentTypesFromJSON(types).get(1);
        assertEquals("3 Card بطاقة", pay.Payment_typId + " " + pay.Payment_typeName_En + " " + pay.Payment_typeName_Ar);
        ReservatioinType res = JsonParser.getReserVationTypesFromJSON(types).get(1);
        assertEquals("3 Card بطاقة", res.ReservatioinTypeId + " " + res.ReservatioinTypeName_En + " " + res.ReservatioinTypeName_Ar);
        // A missing ArabicName, or an object where an array is expected, makes the parser return
        // null.
        assertNull(JsonParser.getPaymentTypesFromJSON("[{Id:1,EnglishName:Cash}]"));
        assertNull(JsonParser.getReserVationTypesFromJSON("{Id:1}"));
    }

    @Test
    public void doPostAnswers() throws Exception {
        List<String> got = new ArrayList<>();
        // Port 0 lets the OS pick a free loopback port. The handler records "header body" for each
        // request and answers by path: /ok 200, /created 201, /gone 404 with no body, anything
        // else 400.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            got.add(x.getRequestHeaders().getFirst("Authorization") + " " + new String(x.getRequestBody().readAllBytes()));
            byte[] body = "line 1\nline 2".getBytes();
            String path = x.getRequestURI().getPath();
            int code = path.equals("/ok") ? 200 : path.equals("/created") ? 201 : path.equals("/gone") ? 404 : 400;
            // A length of -1 tells HttpServer that no response body follows, which is why nothing
            // is written for 404.
            x.sendResponseHeaders(code, code == 404 ? -1 : body.length);
            if (code != 404)
                x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        PostRequest request = new PostRequest(new JSONObject().put("a", 1), url + "/ok");
        // The expected result drops the newline between the two body lines, and the body is
        // returned for the 400 answer as well.
        assertEquals("200 line 1line 2", post(request, true));
        request.setUrl(url + "/token");
        // The string object is sent before the JSON, as the recorded body "b=2&{"a":1}" shows.
        request.setStringObject("b=2&");
        assertEquals("400 line 1line 2", post(request, false));
        // With secure true the header is "Bearer " plus the token. With false no Authorization
        // header is sent, so getFirst gives null.
        assertEquals(Arrays.asList("Bearer tok {\"a\":1}", "null b=2&{\"a\":1}"), got);
        request.setUrl(url + "/created");
        assertEquals("201 line 1line 2", post(request, true));
        request.setUrl(url + "/gone");
        // A 404 with no body yields code 404 and an empty result.
        assertEquals("404 ", post(request, true));
        server.stop(0);
        // Once the server is stopped the connection fails and DoPost reports 500 with "Error"; a
        // URL with no scheme ends the same way.
        assertEquals("500 Error", post(request, true));
        request.setUrl("nowhere");
        assertEquals("500 Error", post(request, true));
    }

    /**
     * Calls DoPost with the fixed token "tok" and joins code and result, so one comparison covers
     * both fields.
     */
    private static String post(PostRequest request, boolean secure) {
        HttpRespones response = new DoPost().DoPost(request, secure, "tok");
        return response.responseCode + " " + response.result;
    }

    @Test
    public void reservationTwoHoursAhead() {
        RequestCarDialg dialog = new RequestCarDialg();
        dialog.onAttach(activity);
        // Times are formatted in the dialog's pattern and the default time zone, so "now" and the
        // parsed value agree.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis(), minute = 60000;
        // 121 minutes ahead passes and 119 fails, putting the threshold at two hours; a past time
        // fails too.
        assertTrue(dialog.checkIfTimeAfter2hours(format.format(new Date(now + 121 * minute))));
        assertFalse(dialog.checkIfTimeAfter2hours(format.format(new Date(now + 119 * minute))));
        assertFalse(dialog.checkIfTimeAfter2hours(format.format(new Date(now - 180 * minute))));
        // A one-digit day is still accepted, and unparseable text returns false rather than
        // throwing.
        assertTrue(dialog.checkIfTimeAfter2hours("2099-03-5 09:30:00"));
        assertFalse(dialog.checkIfTimeAfter2hours("tomorrow"));
    }
}
