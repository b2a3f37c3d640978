/*
 * Drives the community menu on a registered phone against the test service. Tests run in name
 * order, so each starts where the last one left off, back at the menu. The country page size is
 * set to 3 before the menu opens.
 */
package com.pelvazo;

import static com.pelvazo.Phone.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pelvazo.app.AppContext;

/** Community: charts, search and countries from the service. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityTest {
	@BeforeClass
	public static void start() throws Exception {
		bootRegistered();
		AppContext.getSettings().put("country.max_items", "3", false);
		post("community");
		sees("Community");
	}

	@Test
	public void a_chartsRankWhatTheServiceHolds() throws Exception {
		press("Top songs");
		sees("1 Lanterns Nadia Vale");
		assertTrue(text().contains("2 Tides Nadia Vale"));
		press("Next");
		sees("5 Morning Song The Testers");
		press("Back");
		press("Top artists");
		sees("1  Nadia Vale");
		press("Back");
	}

	@Test
	public void b_searchSongsAndAlbums() throws Exception {
		type("Artist", "testers");
		press("Search songs");
		sees("The Testers First Light");
		assertTrue(text().contains("Morning Song"));
		press("Back");
		type("Artist", "vale");
		press("Search albums");
		sees("Nadia Vale Harbour");
		press("Back");
		type("Artist", "nobody");
		press("Search songs");
		// A search with no match shows the message and keeps the menu open.
		sees("Nothing found.");
	}

	@Test
	public void c_countriesArePaged() throws Exception {
		press("Countries");
		sees("us United States");
		// With three countries a page, Spain falls on the second page.
		assertFalse(text().contains("Spain"));
		press("Next");
		sees("es Spain");
		press("Back");
		sees("Community");
	}

	@Test
	public void d_aServiceOutOfReachShowsItsError() throws Exception {
		// The service is stopped here, so this test has to run last, which its name order ensures.
		server.stop();
		press("Top songs");
		sees("Network failure");
	}
}
