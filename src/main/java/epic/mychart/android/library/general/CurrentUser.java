/*
 * Keeps the signed-in user in one static field that any thread may read or replace, and answers
 * person and feature questions from it. Each reader copies the field into a local once, so a
 * sign-out between the null check and the use cannot cause a null dereference. With no user, every
 * query gives null or false.
 */
package epic.mychart.android.library.general;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;

/**
 * Holds the signed-in user (null while nobody is signed in).
 */
public final class CurrentUser {

    /**
     * Volatile so that a user set on one thread is seen by readers on other threads.
     */
    private static volatile MyChartUser currentUser;

    private CurrentUser() {
    }

    @Nullable
    public static MyChartUser getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(@Nullable MyChartUser user) {
        currentUser = user;
    }

    @Nullable
    public static MyChartPerson getPerson() {
        MyChartUser user = currentUser;
        return user == null ? null : user.getPerson();
    }

    public static boolean isServiceAvailable(EpicServicesAvailable2018 service) {
        MyChartUser user = currentUser;
        return user != null && user.getAvailable2018Features().contains(service);
    }

    public static boolean isServiceAvailable(EpicServicesAvailable2024 service) {
        MyChartUser user = currentUser;
        return user != null && user.getAvailable2024Features().contains(service);
    }
}
