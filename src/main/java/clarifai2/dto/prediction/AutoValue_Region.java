/*
 * Immutable value pairing a non-null crop with three non-null concept lists for age, gender and
 * multicultural appearance. The lists are kept as the references passed in, so later changes made
 * through the caller's lists show through the accessors. They also change equals and hashCode.
 * equals accepts any Region and compares all four fields by their own equals. hashCode combines
 * the same fields in the same order, so objects that are equal always hash equal.
 */
package clarifai2.dto.prediction;

import clarifai2.dto.input.Crop;

import java.util.List;

final class AutoValue_Region extends Region {

  private final Crop crop;
  private final List<Concept> ageAppearances;
  private final List<Concept> genderAppearances;
  private final List<Concept> multiculturalAppearances;

  AutoValue_Region(
      Crop crop,
      List<Concept> ageAppearances,
      List<Concept> genderAppearances,
      List<Concept> multiculturalAppearances) {
    // Each check runs just before its own assignment, so the first null argument in parameter
    // order is the one named in the exception message.
    if (crop == null) {
      throw new NullPointerException("Null crop");
    }
    this.crop = crop;
    if (ageAppearances == null) {
      throw new NullPointerException("Null ageAppearances");
    }
    this.ageAppearances = ageAppearances;
    if (genderAppearances == null) {
      throw new NullPointerException("Null genderAppearances");
    }
    this.genderAppearances = genderAppearances;
    if (multiculturalAppearances == null) {
      throw new NullPointerException("Null multiculturalAppearances");
    }
    this.multiculturalAppearances = multiculturalAppearances;
  }

  @Override
  public Crop crop() {
    return crop;
  }

  @Override
  public List<Concept> ageAppearances() {
    return ageAppearances;
  }

  @Override
  public List<Concept> genderAppearances() {
    return genderAppearances;
  }

  @Override
  public List<Concept> multiculturalAppearances() {
    return multiculturalAppearances;
  }

  @Override
  public String toString() {
    return "Region{"
        + "crop=" + crop + ", "
        + "ageAppearances=" + ageAppearances + ", "
        + "genderAppearances=" + genderAppearances + ", "
        + "multiculturalAppearances=" + multiculturalAppearances
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Region) {
      Region that = (Region) o;
      return (this.crop.equals(that.crop()))
           && (this.ageAppearances.equals(that.ageAppearances()))
           && (this.genderAppearances.equals(that.genderAppearances()))
           && (this.multiculturalAppearances.equals(that.multiculturalAppearances()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // h is multiplied before each XOR, so field position matters: swapping the age and gender
    // lists generally gives a different hash.
    int h = 1;
    h *= 1000003;
    h ^= crop.hashCode();
    h *= 1000003;
    h ^= ageAppearances.hashCode();
    h *= 1000003;
    h ^= genderAppearances.hashCode();
    h *= 1000003;
    h ^= multiculturalAppearances.hashCode();
    return h;
  }

}
