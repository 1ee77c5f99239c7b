/*
 * Holds a fixed table of named zones, each with an hour and a minute offset from GMT, and exposes
 * it by position. getNames turns each entry into a display label in array order, so label i and
 * getItem(i) describe the same zone. getIndex maps a stored name and offset back to that same
 * position, and Count bounds the valid positions. No method here replaces or reorders the entries,
 * so positions stay stable for the life of an object, but they shift if entries are inserted or
 * removed in the initializer.
 */
package com.fendavex.common;

import java.util.ArrayList;

/**
 * Each new EVTimeZones builds its own array and its own EVTimeZone objects, because _array is an
 * instance field rather than a static one.
 */
public class EVTimeZones
{
	/**
	 * The hour field never decreases along the array, running from -11 up to +14. The minute field
	 * holds only 0, 30 or 45 and stays non-negative even when hour is negative, as with Venezuela
	 * at -4 and 30. Literals such as 07 are octal in Java, which gives the same value for the
	 * digits 0 to 7, but 08 and 09 would not compile, so 8 and 9 are written without the leading
	 * zero. Position in this array is the index that getItem, getNames and getIndex all share.
	 */
	private EVTimeZone[] _array = {
			   new EVTimeZone("American Samoa",- 11, 0),
			   new EVTimeZone("Niue",- 11, 0),
			   new EVTimeZone("Tokelau",- 11, 0),
			   new EVTimeZone("Cook Islands",- 10, 0),
			   new EVTimeZone("French Polynesia-HAST",- 10, 0),
			   new EVTimeZone("State of Hawaii",- 10, 0),
			   new EVTimeZone("French Polynesia-Marquesas Islands",- 9, 30),
			   new EVTimeZone("Alaska",- 9, 0),
			   new EVTimeZone("French Polynesia-Gambier Islands",- 9, 0),
			   new EVTimeZone("Canada-PST",- 8, 0),
			   new EVTimeZone("Mexico-PST",- 8, 0),
			   new EVTimeZone("USA-PST",- 8, 0),
			   new EVTimeZone("Canada-MST",- 07, 0),
			   new EVTimeZone("Mexico-MST",- 07, 0),
			   new EVTimeZone("USA-MST",- 07, 0),
			   new EVTimeZone("Belize",- 06, 0),
			   new EVTimeZone("Canada-CST",- 06, 0),
			   new EVTimeZone("Easter Island",- 06, 0),
			   new EVTimeZone("Mexico-CST",- 06, 0),
			   new EVTimeZone("Republic of Costa Rica",- 06, 0),
			   new EVTimeZone("Republic of El Salvador",- 06, 0),
			   new EVTimeZone("Republic of Guatemala",- 06, 0),
			   new EVTimeZone("Republic of Honduras",- 06, 0),
			   new EVTimeZone("Republic of Nicaragua",- 06, 0),
			   new EVTimeZone("USA-CST",- 06, 0),
			   new EVTimeZone("British Cayman Islands",- 05, 0),
			   new EVTimeZone("Canada-EST",- 05, 0),
			   new EVTimeZone("Commonwealth of the Bahamas",- 05, 0),
			   new EVTimeZone("Jamaica",- 05, 0),
			   new EVTimeZone("Republic of Colombia",- 05, 0),
			   new EVTimeZone("Republic of Cuba",- 05, 0),
			   new EVTimeZone("Republic of Ecuador",- 05, 0),
			   new EVTimeZone("Republic of Haiti",- 05, 0),
			   new EVTimeZone("Republic of Panama",- 05, 0),
			   new EVTimeZone("Republic of Peru",- 05, 0),
			   new EVTimeZone("Turks and Caicos Islands",- 05, 0),
			   new EVTimeZone("USA-EST",- 05, 0),
			   new EVTimeZone("Bolivarian Republic of Venezuela",- 04, 30),
			   new EVTimeZone("Anguilla",- 04, 0),
			   new EVTimeZone("Antigua and Barbuda",- 04, 0),
			   new EVTimeZone("Aruba",- 04, 0),
			   new EVTimeZone("Barbados",- 04, 0),
			   new EVTimeZone("Bermuda Islands",- 04, 0),
			   new EVTimeZone("British Virgin Islands",- 04, 0),
			   new EVTimeZone("Canada-AST",- 04, 0),
			   new EVTimeZone("Commonwealth of Dominica",- 04, 0),
			   new EVTimeZone("Commonwealth of Puerto Rico",- 04, 0),
			   new EVTimeZone("Co-operative Republic of Guyana",- 04, 0),
			   new EVTimeZone("Denmark-AST",- 04, 0),
			   new EVTimeZone("Dominican Republic",- 04, 0),
			   new EVTimeZone("Falkland Islands",- 04, 0),
			   new EVTimeZone("Federation of Saint Christopher and Nevis",- 04, 0),
			   new EVTimeZone("Federative Republic of Brazil-Braslia-1",- 04, 0),
			   new EVTimeZone("Grenada",- 04, 0),
			   new EVTimeZone("Guadeloupe",- 04, 0),
			   new EVTimeZone("Martinique",- 04, 0),
			   new EVTimeZone("Montserrat",- 04, 0),
			   new EVTimeZone("Netherlands Antilles",- 04, 0),
			   new EVTimeZone("Republic of Bolivia",- 04, 0),
			   new EVTimeZone("Republic of Chile",- 04, 0),
			   new EVTimeZone("Republic of Paraguay",- 04, 0),
			   new EVTimeZone("Republic of Trinidad and Tobago",- 04, 0),
			   new EVTimeZone("Saint Lucia",- 04, 0),
			   new EVTimeZone("Saint Vincent and the Grenadines",- 04, 0),
			   new EVTimeZone("United States Virgin Islands",- 04, 0),
			   new EVTimeZone("Canada-NST",- 03, 30),
			   new EVTimeZone("Argentine Republic",- 03, 0),
			   new EVTimeZone("Denmark-Greenland",- 03, 0),
			   new EVTimeZone("Federative Republic of Brazil-Braslia",- 03, 0),
			   new EVTimeZone("French Guiana",- 03, 0),
			   new EVTimeZone("Oriental Republic of Uruguay",- 03, 0),
			   new EVTimeZone("Republic of Suriname",- 03, 0),
			   new EVTimeZone("Saint Pierre and Miquelon",- 03, 0),
			   new EVTimeZone("Federative Republic of Brazil-Braslia+1",- 02, 0),
			   new EVTimeZone("Azores Autonomous Region",- 01, 0),
			   new EVTimeZone("Greenland-Ittoqqortoormiit",- 01, 0),
			   new EVTimeZone("Republic of Cape Verde",- 01, 0),
			   new EVTimeZone("Burkina Faso",0, 0),
			   new EVTimeZone("Canary Islands (Islas Canarias)",0, 0),
			   new EVTimeZone("Channel Islands",0, 0),
			   new EVTimeZone("Democratic Republic of Sao Tome and Principe",0, 0),
			   new EVTimeZone("Faroe Islands",0, 0),
			   new EVTimeZone("Greenland-Danmarkshavn",0, 0),
			   new EVTimeZone("Islamic Republic of Mauritania",0, 0),
			   new EVTimeZone("Isle of Man",0, 0),
			   new EVTimeZone("Ivory Coast",0, 0),
			   new EVTimeZone("Kingdom of Morocco",0, 0),
			   new EVTimeZone("Portuguese Republic",0, 0),
			   new EVTimeZone("Republic of Ghana",0, 0),
			   new EVTimeZone("Republic of Guine",0, 0),
			   new EVTimeZone("Republic of Guinea-Bissau",0, 0),
			   new EVTimeZone("Republic of Iceland",0, 0),
			   new EVTimeZone("Republic of Ireland",0, 0),
			   new EVTimeZone("Republic of Liberia",0, 0),
			   new EVTimeZone("Republic of Mali",0, 0),
			   new EVTimeZone("Republic of Senegal",0, 0),
			   new EVTimeZone("Republic of Sierra Leone",0, 0),
			   new EVTimeZone("Republic of The Gambia",0, 0),
			   new EVTimeZone("Saint Helena",0, 0),
			   new EVTimeZone("Togolese Republic",0, 0),
			   new EVTimeZone("United Kingdom (UK)",0, 0),
			   new EVTimeZone("Western Sahara",0, 0),
			   new EVTimeZone(" Kingdom of Denmark",+ 01, 0),
			   new EVTimeZone("Bosnia and Herzegovina (BH)",+ 01, 0),
			   new EVTimeZone("Central African Republic",+ 01, 0),
			   new EVTimeZone("Czech Republic",+ 01, 0),
			   new EVTimeZone("Democratic Republic of the Congo-CET",+ 01, 0),
			   new EVTimeZone("Federal Republic of Germany",+ 01, 0),
			   new EVTimeZone("Federal Republic of Nigeria",+ 01, 0),
			   new EVTimeZone("French Republic",+ 01, 0),
			   new EVTimeZone("Gabonese Republic",+ 01, 0),
			   new EVTimeZone("Grand Duchy of Luxembourg",+ 01, 0),
			   new EVTimeZone("Italian Republic",+ 01, 0),
			   new EVTimeZone("Kingdom of Belgium",+ 01, 0),
			   new EVTimeZone("Kingdom of Norway",+ 01, 0),
			   new EVTimeZone("Kingdom of Spain",+ 01, 0),
			   new EVTimeZone("Kingdom of Sweden",+ 01, 0),
			   new EVTimeZone("Kingdom of the Netherlands",+ 01, 0),
			   new EVTimeZone("Most Serene Republic of San Marino ",+ 01, 0),
			   new EVTimeZone("People's Democratic Republic of Algeria",+ 01, 0),
			   new EVTimeZone("Principality of Andorra",+ 01, 0),
			   new EVTimeZone("Principality of Liechtenstein",+ 01, 0),
			   new EVTimeZone("Principality of Monaco",+ 01, 0),
			   new EVTimeZone("Republic of Albania",+ 01, 0),
			   new EVTimeZone("Republic of Angola",+ 01, 0),
			   new EVTimeZone("Republic of Austria",+ 01, 0),
			   new EVTimeZone("Republic of Benin",+ 01, 0),
			   new EVTimeZone("Republic of Cameroon",+ 01, 0),
			   new EVTimeZone("Republic of Chad",+ 01, 0),
			   new EVTimeZone("Republic of Croatia",+ 01, 0),
			   new EVTimeZone("Republic of Equatorial Guinea",+ 01, 0),
			   new EVTimeZone("Republic of Hungary",+ 01, 0),
			   new EVTimeZone("Republic of Macedonia",+ 01, 0),
			   new EVTimeZone("Republic of Malta",+ 01, 0),
			   new EVTimeZone("Republic of Montenegro",+ 01, 0),
			   new EVTimeZone("Republic of Namibia",+ 01, 0),
			   new EVTimeZone("Republic of Niger",+ 01, 0),
			   new EVTimeZone("Republic of Poland",+ 01, 0),
			   new EVTimeZone("Republic of Serbia",+ 01, 0),
			   new EVTimeZone("Republic of Slovenia",+ 01, 0),
			   new EVTimeZone("Republic of the Congo",+ 01, 0),
			   new EVTimeZone("Slovak Republic",+ 01, 0),
			   new EVTimeZone("State of the Vatican City",+ 01, 0),
			   new EVTimeZone("Switzerland",+ 01, 0),
			   new EVTimeZone("Tunisian Republic",+ 01, 0),
			   new EVTimeZone("Arab Republic of Egypt",+ 02, 0),
			   new EVTimeZone("Democratic Republic of the Congo-EET",+ 02, 0),
			   new EVTimeZone("Gibraltar",+ 02, 0),
			   new EVTimeZone("Hashemite Kingdom of Jordan",+ 02, 0),
			   new EVTimeZone("Hellenic Republic",+ 02, 0),
			   new EVTimeZone("Kingdom of Lesotho",+ 02, 0),
			   new EVTimeZone("Kingdom of Swaziland",+ 02, 0),
			   new EVTimeZone("Lebanese Republic",+ 02, 0),
			   new EVTimeZone("Republic of Belarus",+ 02, 0),
			   new EVTimeZone("Republic of Botswana",+ 02, 0),
			   new EVTimeZone("Republic of Bulgaria",+ 02, 0),
			   new EVTimeZone("Republic of Burundi",+ 02, 0),
			   new EVTimeZone("Republic of Cyprus",+ 02, 0),
			   new EVTimeZone("Republic of Estonia",+ 02, 0),
			   new EVTimeZone("Republic of Finland",+ 02, 0),
			   new EVTimeZone("Republic of Latvia",+ 02, 0),
			   new EVTimeZone("Republic of Lithuania",+ 02, 0),
			   new EVTimeZone("Republic of Malawi",+ 02, 0),
			   new EVTimeZone("Republic of Moldova",+ 02, 0),
			   new EVTimeZone("Republic of Mozambique",+ 02, 0),
			   new EVTimeZone("Republic of Rwanda",+ 02, 0),
			   new EVTimeZone("Republic of South Africa",+ 02, 0),
			   new EVTimeZone("Republic of Turkiye",+ 02, 0),
			   new EVTimeZone("Republic of Zambia",+ 02, 0),
			   new EVTimeZone("Republic of Zimbabwe",+ 02, 0),
			   new EVTimeZone("Romania",+ 02, 0),
			   new EVTimeZone("Socialist People's Libyan Arab Great Jamahiriya",+ 02, 0),
			   new EVTimeZone("State of Israel",+ 02, 0),
			   new EVTimeZone("State of Palestine",+ 02, 0),
			   new EVTimeZone("Syrian Arab Republic",+ 02, 0),
			   new EVTimeZone("Turkish Republic of Northern Cyprus",+ 02, 0),
			   new EVTimeZone("Ukraine",+ 02, 0),
			   new EVTimeZone("Federal Democratic Republic of Ethiopia",+ 03, 0),
			   new EVTimeZone("Kingdom of Bahrain",+ 03, 0),
			   new EVTimeZone("Kingdom of Saudi Arabia",+ 03, 0),
			   new EVTimeZone("Mayotte",+ 03, 0),
			   new EVTimeZone("Republic of Djibouti",+ 03, 0),
			   new EVTimeZone("Republic of Iraq",+ 03, 0),
			   new EVTimeZone("Republic of Kenya",+ 03, 0),
			   new EVTimeZone("Republic of Madagascar",+ 03, 0),
			   new EVTimeZone("Republic of Somalia",+ 03, 0),
			   new EVTimeZone("Republic of Sudan",+ 03, 0),
			   new EVTimeZone("Republic of Uganda",+ 03, 0),
			   new EVTimeZone("Republic of Yemen",+ 03, 0),
			   new EVTimeZone("Russian Federation-Kaliningrad",+ 03, 0),
			   new EVTimeZone("State of Eritrea",+ 03, 0),
			   new EVTimeZone("State of Kuwait",+ 03, 0),
			   new EVTimeZone("State of Qatar",+ 03, 0),
			   new EVTimeZone("Union of the Comoros",+ 03, 0),
			   new EVTimeZone("United Arab Emirates",+ 03, 0),
			   new EVTimeZone("United Republic of Tanzania",+ 03, 0),
			   new EVTimeZone("Islamic Republic of Iran",+ 03, 30),
			   new EVTimeZone("Georgia",+ 04, 0),
			   new EVTimeZone("Republic of Armenia",+ 04, 0),
			   new EVTimeZone("Republic of Azerbaijan",+ 04, 0),
			   new EVTimeZone("Republic of Mauritius",+ 04, 0),
			   new EVTimeZone("Republic of Seychelles",+ 04, 0),
			   new EVTimeZone("Reunion",+ 04, 0),
			   new EVTimeZone("Russian Federation-Moscow",+ 04, 0),
			   new EVTimeZone("Sultanate of Oman",+ 04, 0),
			   new EVTimeZone("Islamic Republic of Afghanistan",+ 04, 30),
			   new EVTimeZone("Islamic Republic of Pakistan",+ 05, 0),
			   new EVTimeZone("Republic of Kazakhstan-Western",+ 05, 0),
			   new EVTimeZone("Republic of Maldives",+ 05, 0),
			   new EVTimeZone("Republic of Tajikistan",+ 05, 0),
			   new EVTimeZone("Republic of Uzbekistan",+ 05, 0),
			   new EVTimeZone("Turkmenistan",+ 05, 0),
			   new EVTimeZone("Democratic Socialist Republic of Sri Lanka",+ 05, 30),
			   new EVTimeZone("Republic of India",+ 05, 30),
			   new EVTimeZone("Federal Democratic Republic of Nepal",+ 05, 45),
			   new EVTimeZone("Kingdom of Bhutan",+ 06, 0),
			   new EVTimeZone("Kyrgyz Republic",+ 06, 0),
			   new EVTimeZone("People's Republic of Bangladesh",+ 06, 0),
			   new EVTimeZone("Republic of Kazakhstan-Eastern",+ 06, 0),
			   new EVTimeZone("Russian Federation-Yekaterinburg",+ 06, 0),
			   new EVTimeZone("Cocos (Keeling) Islands",+ 06, 30),
			   new EVTimeZone("Republic of The Union of Myanmar",+ 06, 30),
			   new EVTimeZone("Christmas Island",+ 07, 0),
			   new EVTimeZone("Indonesia-Western",+ 07, 0),
			   new EVTimeZone("Kingdom of Cambodia",+ 07, 0),
			   new EVTimeZone("Kingdom of Thailand",+ 07, 0),
			   new EVTimeZone("Lao People's Democratic Republic",+ 07, 0),
			   new EVTimeZone("Mongolia",+ 07, 0),
			   new EVTimeZone("Russian Federation-Omsk",+ 07, 0),
			   new EVTimeZone("Socialist Republic of Vietnam",+ 07, 0),
			   new EVTimeZone("Australia-AWST",+ 8, 0),
			   new EVTimeZone("Hong Kong Special",+ 8, 0),
			   new EVTimeZone("Indonesia-Central (CST)",+ 8, 0),
			   new EVTimeZone("Macau Special Administrative Regio",+ 8, 0),
			   new EVTimeZone("Malaysia",+ 8, 0),
			   new EVTimeZone("People's Republic of China",+ 8, 0),
			   new EVTimeZone("Republic of Singapore",+ 8, 0),
			   new EVTimeZone("Republic of the Philippines",+ 8, 0),
			   new EVTimeZone("Russian Federation-Krasnoyarsk",+ 8, 0),
			   new EVTimeZone("State of Brunei Darussalam",+ 8, 0),
			   new EVTimeZone("Taiwan",+ 8, 0),
			   new EVTimeZone("Democratic People's Republic of Korea",+ 9, 0),
			   new EVTimeZone("Democratic Republic of East Timor",+ 9, 0),
			   new EVTimeZone("Indonesia-Eastern (KST)",+ 9, 0),
			   new EVTimeZone("Japan",+ 9, 0),
			   new EVTimeZone("Republic of Korea",+ 9, 0),
			   new EVTimeZone("Republic of Palau",+ 9, 0),
			   new EVTimeZone("Russian Federation-Irkutsk",+ 9, 0),
			   new EVTimeZone("Australia-ACST",+ 9, 30),
			   new EVTimeZone("Australia-AEST",+ 10, 0),
			   new EVTimeZone("Commonwealth of the Northern Mariana Islands (CNMI)",+ 10, 0),
			   new EVTimeZone("Federated States of Micronesia-Yap and Chuuk",+ 10, 0),
			   new EVTimeZone("Independent State of Papua New Guinea",+ 10, 0),
			   new EVTimeZone("Russian Federation-Yakutsk",+ 10, 0),
			   new EVTimeZone("Territory of Guam",+ 10, 0),
			   new EVTimeZone("Federated States of Micronesia-Kosrae and Pohnpei",+ 11, 0),
			   new EVTimeZone("New Caledonia",+ 11, 0),
			   new EVTimeZone("Norfolk lsland",+ 11, 0),
			   new EVTimeZone("Russian Federation-Vladivostok",+ 11, 0),
			   new EVTimeZone("Solomon Islands",+ 11, 0),
			   new EVTimeZone("Vanuatu",+ 11, 0),
			   new EVTimeZone("New Zealand",+ 12, 0),
			   new EVTimeZone("Republic of Kiribati-Gilbert Islands",+ 12, 0),
			   new EVTimeZone("Republic of Nauru",+ 12, 0),
			   new EVTimeZone("Republic of the Fiji Islands",+ 12, 0),
			   new EVTimeZone("Republic of the Marshall Islands",+ 12, 0),
			   new EVTimeZone("Russian Federation-Magadan",+ 12, 0),
			   new EVTimeZone("Tuvalu",+ 12, 0),
			   new EVTimeZone("Wallis and Futuna",+ 12, 0),
			   new EVTimeZone("Independent State of Samoa",+ 13, 0),
			   new EVTimeZone("Kingdom of Tonga",+ 13, 0),
			   new EVTimeZone("Republic of Kiribati-Phoenix Islands",+ 13, 0),
			   new EVTimeZone("Republic of Kiribati-Line Islands",+ 14, 0)
		};
		
		/**
		 * Gives the exclusive upper bound for getItem and the size of the list from getNames.
		 */
		public int Count()
		{
			// Fixed by the initializer, with one slot per entry, since nothing here reassigns
			// _array.
			return _array.length;
		}
		
		/**
		 * Returns the array element itself rather than a copy, so repeated calls with the same idx
		 * yield the same object.
		 */
		public EVTimeZone getItem(int idx)
		{
			// Relies on Java's own bounds check: an idx below 0 or at least Count() throws
			// ArrayIndexOutOfBoundsException.
			return _array[idx];
		}
		
		/**
		 * Builds one label per entry in array order, so a label's list position can be passed
		 * straight to getItem.
		 */
		public ArrayList<String> getNames()
		{
			// A new list is made on each call, so a caller may modify it without touching the
			// table or any earlier result.
			ArrayList<String> results = new ArrayList<String>();
			// Nothing is filtered or sorted, so the result always has exactly Count() labels.
			for(EVTimeZone tz : _array)
			{
				// The sign comes from hour alone, and the digits come from its absolute value
				// padded to two places. For example, Alaska (-9, 0) gives "(GMT-09:00) Alaska "
				// and Nepal (5, 45) gives "(GMT+05:45) Federal Democratic Republic of Nepal ".
				// Hour 0 counts as non-negative, giving "+00:00". The minute is printed as stored,
				// so Venezuela (-4, 30) reads -04:30. Every label ends with a space after the
				// name.
				results.add(String.format("(GMT%s%02d:%02d) %s ", (tz.hour >= 0) ? "+" : "-", Math.abs(tz.hour), tz.minute, tz.name));
			}
			// Each call hands back its own list, separate from any list returned before.
			return results;
		}
		
		// Index of the zone matching both name and GMT offset; 0 if none matches.
		public int getIndex(String szName, int iDiff)
		{
			// The enhanced for loop gives no index, so the position is counted by hand and must
			// advance for every entry, whether it matched or not.
			int idx = 0;
			// Scans in array order and returns on the first hit, so if two entries ever shared
			// both name and offset, the earlier one would win.
			for(EVTimeZone tz : _array)
			{
				// Compares the offset first through getGMTDiff, so iDiff must use whatever scale
				// that method returns. An entry whose name matches but whose offset differs is
				// skipped.
				if(tz.getGMTDiff() == iDiff)
				{
					// The comparison is exact and case-sensitive, including whitespace, so "
					// Kingdom of Denmark" and "Most Serene Republic of San Marino " match only
					// with their leading or trailing space. A null szName throws
					// NullPointerException here, but only once some entry's offset equals iDiff.
					// If no offset matches, the loop finishes without touching szName and returns
					// 0.
					if(szName.compareTo(tz.name) == 0)
					{
						// The returned position matches the label's place in getNames and is a
						// valid argument to getItem.
						return idx;
					}
				}
				// The increment sits outside both ifs so that skipped entries still advance the
				// count. Moving it inside would make later matches report positions that are too
				// low.
				idx++;
			}
			// A miss returns 0, which is also the position of the first entry, American Samoa, so
			// the caller gets that entry's index when nothing matches.
			return 0;
		}
}
