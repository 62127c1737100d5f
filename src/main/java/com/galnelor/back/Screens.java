/*
 * Describes the Cicerone screens the app routes to, each keeping the arguments its fragment needs
 * and building that fragment on request. Because a Screen is Serializable, the whole object,
 * including its inNewActivity flag and arguments, can travel as an intent extra to SimpleActivity,
 * which reads it back and shows it there. A screen's arguments therefore have to be Serializable
 * too.
 */
package com.galnelor.back;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galnelor.back.ui.activity.SimpleActivity;
import com.galnelor.back.ui.fragment.calendar.CalendarDayFragment;
import com.galnelor.back.ui.fragment.calendar.CalendarFragment;
import com.galnelor.back.ui.fragment.pro.ProFragment;
import com.galnelor.back.ui.fragment.program.ProgramDetailedFragment;
import com.galnelor.back.ui.fragment.program.ProgramsFragment;
import com.galnelor.back.ui.fragment.training.TrainingDetailedFragment;
import com.galnelor.back.ui.fragment.training.TrainingFragment;

import org.threeten.bp.LocalDate;

import java.io.Serializable;

import ru.terrakok.cicerone.android.support.SupportAppScreen;

public class Screens {

    /**
     * A screen that, once setInNewActivity(true) is called, opens in a SimpleActivity of its own.
     */
    public static abstract class Screen extends SupportAppScreen implements Serializable {
        /**
         * Defaults to false, so a screen shows in the current container unless the caller sets the
         * flag before routing; the flag is serialized with the screen.
         */
        private boolean inNewActivity = false;

        public boolean getInNewActivity() {
            return inNewActivity;
        }

        public void setInNewActivity(boolean inNewActivity) {
            this.inNewActivity = inNewActivity;
        }

        @Override
        public Intent getActivityIntent(Context context) {
            // Null leaves the navigator to use getFragment; otherwise the intent carries this very
            // object, flag included, so the receiving activity must clear the flag on its copy.
            return inNewActivity ? SimpleActivity.Companion.newIntent(context, this) : null;
        }
    }

    /**
     * Only groups the program-related screens; the nested classes are what gets routed.
     */
    public static class Programs {
        public static final class ProgramsFragmentScreen extends Screen {
            @Override
            public Fragment getFragment() {
                // Builds a new fragment on every call, so routing to the same screen again never
                // reuses an old instance.
                return ProgramsFragment.Companion.newInstance();
            }
        }

        public static final class ProgramDetailedFragmentScreen extends Screen {
            /**
             * Kept as a field because the screen may be serialized into an intent; String, int and
             * LocalDate are all Serializable.
             */
            private final String programId;

            public ProgramDetailedFragmentScreen(String programId) {
                this.programId = programId;
            }

            @Override
            public Fragment getFragment() {
                return ProgramDetailedFragment.Companion.newInstance(programId);
            }
        }

        /**
         * Takes the same pair as TrainingFragmentScreen, but builds TrainingDetailedFragment from
         * it.
         */
        public static final class TrainingDetailedFragmentScreen extends Screen {
            private final String programId;
            private final int number;

            public TrainingDetailedFragmentScreen(String programId, int number) {
                this.programId = programId;
                this.number = number;
            }

            @Override
            public Fragment getFragment() {
                return TrainingDetailedFragment.Companion.newInstance(programId, number);
            }
        }

        public static final class TrainingFragmentScreen extends Screen {
            private final String programId;
            private final int number;

            public TrainingFragmentScreen(String programId, int number) {
                this.programId = programId;
                this.number = number;
            }

            @Override
            public Fragment getFragment() {
                return TrainingFragment.Companion.newInstance(programId, number);
            }
        }
    }

    /**
     * Groups the calendar screens; MainPresenter routes CalendarFragmentScreen as a new root when
     * the calendar tab is tapped.
     */
    public static class Calendar {
        public static final class CalendarFragmentScreen extends Screen {
            @Override
            public Fragment getFragment() {
                return CalendarFragment.Companion.newInstance();
            }
        }

        public static final class CalendarDayFragmentScreen extends Screen {
            /**
             * The day whose trainings CalendarDayFragment lists; the fragment puts it in its
             * arguments Bundle.
             */
            private final LocalDate date;

            public CalendarDayFragmentScreen(LocalDate date) {
                this.date = date;
            }

            @Override
            public Fragment getFragment() {
                return CalendarDayFragment.Companion.newInstance(date);
            }
        }
    }

    /**
     * Takes no arguments; ProFragment gets everything it needs from billing and preferences.
     */
    public static final class ProFragmentScreen extends Screen {
        @Override
        public Fragment getFragment() {
            return ProFragment.Companion.newInstance();
        }
    }
}
