// Stand-in for the ad SDK (com.mngads), not the real SDK: the user's gender for targeting.
package com.mngads.util;

public enum MNGGender {
    MNGGenderUnknown,
    MNGGenderMale,
    MNGGenderFemale
}
