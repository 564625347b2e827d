/*
 * Checks the DATA_USER_QUOTA organization quota, whose counter counts the enabled users anywhere
 * below the quota's organization. The counter follows creations, disabling, deletion and moves,
 * and a creation that would go beyond the limit is refused. The nightly quota timer recounts it
 * from scratch. The directory helpers and the sysadmin context come from DirectoryTest, whose
 * start() must run first.
 */
package com.galtefen.vdoc.directory;

import static com.galtefen.vdoc.directory.DirectoryTest.organization;
import static com.galtefen.vdoc.directory.DirectoryTest.sysadminContext;
import static com.galtefen.vdoc.directory.DirectoryTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.host.HostTimerService;
import com.galtefen.vdoc.quota.domain.OrganizationQuota;
import com.galtefen.vdoc.quota.managers.QuotaManagerLocal;
import com.galtefen.vdoc.quota.scheduler.DefaultQuotaScheduler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User quotas, counted by the trigger on the users' saves and recounted by the nightly job.
 */
class QuotaTest {

	static QuotaManagerLocal quotaManager;

	@BeforeAll
	static void start() throws Exception {
		// Sets up what DirectoryTest's helpers need before the quota manager is taken.
		DirectoryTest.start();
		quotaManager = VDocManagers.getQuotaManager();
	}

	/**
	 * Current counter of the user quota set on that organization.
	 */
	static int counter(Organization organization) {
		return quotaManager.getCounterValue(quotaManager.getOrganizationQuota(organization, "DATA_USER_QUOTA"));
	}

	@Test
	void userQuotaCountsTheUsersBelowIt() {
		Organization a = organization("QA", null);
		Organization b = organization("QB", a);
		Organization elsewhere = organization("QE", null);
		// The limit is 2 on QA while the users are created in its child QB, and a new quota starts
		// at 0.
		new OrganizationQuota(a, "DATA_USER_QUOTA", 2).save(sysadminContext);
		assertEquals(0, counter(a));

		User first = user("quota1", null, b);
		User second = user("quota2", null, b);
		assertEquals(2, counter(a));
		// A third user would make 3 of 2: the save fails with the quota message key, nothing is
		// stored and the counter stays at 2.
		VDocException refused = assertThrows(VDocException.class, () -> user("quota3", null, b));
		assertTrue(refused.getMessage().contains("error.quota.max.directory.user"), refused.getMessage());
		assertNull(VDocManagers.getDirectoryManager().getUserByLogin("quota3"));
		assertEquals(2, counter(a));

		// A disabled user no longer counts, 2 drops to 1, and this frees room for quota3.
		first.disable();
		first.save(sysadminContext);
		assertEquals(1, counter(a));
		User third = user("quota3", null, b);
		assertEquals(2, counter(a));

		// Deleting drops the count from 2 to 1, and moving a user out of QA's subtree to QE drops
		// it to 0.
		third.delete(sysadminContext);
		assertEquals(1, counter(a));
		second.setOrganization(elsewhere);
		second.save(sysadminContext);
		assertEquals(0, counter(a));
	}

	@Test
	void nightlyJobWritesLicenceQuotasAndRecounts() {
		Organization n = organization("QN", null);
		Organization m = organization("QM", n);
		new OrganizationQuota(n, "DATA_USER_QUOTA", 5).save(sysadminContext);
		user("nightly1", null, m);
		user("nightly2", null, m);
		// The counter is forced to 0, so the 2 read after the timer can only come from the
		// recount.
		quotaManager.updateCounterValue(quotaManager.getOrganizationQuota(n, "DATA_USER_QUOTA"), 0);
		try {
			// The timer call must return 1.
			assertEquals(1, HostTimerService.fire(DefaultQuotaScheduler.QUOTA_SCHEDULER_TIMER));

			// Without a licence, the server quota written by the job allows no user.
			assertEquals(0, quotaManager.getServerQuota("DATA_USER_QUOTA").getValue(), "unlicensed: no user");
			assertEquals(2, counter(n));
		} finally {
			// The licence quotas are reset in finally so that later tests never run under the
			// job's server quota; afterwards no server user quota remains.
			quotaManager.updateLicenseQuota("DATA_USER_QUOTA", -1, true);
			quotaManager.updateLicenseQuota("DATA_FILECENTER_QUOTA", -1, true);
		}
		assertNull(quotaManager.getServerQuota("DATA_USER_QUOTA"));
	}
}
