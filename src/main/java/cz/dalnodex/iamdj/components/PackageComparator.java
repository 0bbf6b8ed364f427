/*
 * Orders MusicPackage objects so a positive getCommingSoon value sorts before zero, and among
 * zeros the higher position comes first.
 */
package cz.dalnodex.iamdj.components;

import cz.dalnodex.iamdj.classes.MusicPackage;

import java.util.Comparator;

public class PackageComparator implements Comparator<MusicPackage> {
    @Override
    public int compare(MusicPackage obj1, MusicPackage obj2) {
        int ret = 0;
        // Position 5 against 2 returns -1, placing 5 first; pairs where both getCommingSoon values
        // are positive, or either is negative, count as equal.
        if(obj1.getCommingSoon() == 0 && obj2.getCommingSoon() == 0) {
            if (obj1.getPosition() < obj2.getPosition()) {
                ret = 1;
            }
            else if (obj1.getPosition() > obj2.getPosition()) {
                ret = -1;
            }
        }
        else if (obj1.getCommingSoon() == 0 && obj2.getCommingSoon() > 0 ){
            ret = 1;
        }
        else if (obj2.getCommingSoon() == 0 && obj1.getCommingSoon() > 0 ){
            ret = -1;
        }
        return ret;
    }
}
