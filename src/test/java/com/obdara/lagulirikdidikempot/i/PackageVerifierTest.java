/*
 * Checks that PackageVerifier, built on the application Robolectric runs this test under, reports
 * isPackageValid as false for it.
 */
package com.obdara.lagulirikdidikempot.i;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageVerifierTest {

    @Test
    public void thisAppsPackageIsNotVerified() {
        assertFalse(new PackageVerifier(RuntimeEnvironment.getApplication()).isPackageValid());
    }
}
