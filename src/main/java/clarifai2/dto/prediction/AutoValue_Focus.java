/*
 * Immutable value holding a crop and two doubles, density and value; only the crop is checked for
 * null. equals accepts any Focus and compares the doubles by their bit patterns, so NaN equals NaN
 * while 0.0 and -0.0 differ. hashCode mixes each field in with the multiplier 1000003, which keeps
 * it consistent with equals.
 */
package clarifai2.dto.prediction;

import clarifai2.dto.input.Crop;

final class AutoValue_Focus extends Focus {

  private final Crop crop;
  private final double density;
  private final double value;

  AutoValue_Focus(
      Crop crop,
      double density,
      double value) {
    if (crop == null) {
      throw new NullPointerException("Null crop");
    }
    this.crop = crop;
    this.density = density;
    this.value = value;
  }

  @Override
  public Crop crop() {
    return crop;
  }

  @Override
  public double density() {
    return density;
  }

  @Override
  public double value() {
    return value;
  }

  @Override
  public String toString() {
    return "Focus{"
        + "crop=" + crop + ", "
        + "density=" + density + ", "
        + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Focus) {
      Focus that = (Focus) o;
      return (this.crop.equals(that.crop()))
           && (Double.doubleToLongBits(this.density) == Double.doubleToLongBits(that.density()))
           && (Double.doubleToLongBits(this.value) == Double.doubleToLongBits(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= crop.hashCode();
    h *= 1000003;
    // Folds the 64-bit pattern into an int by XORing its high half onto its low half.
    h ^= (Double.doubleToLongBits(density) >>> 32) ^ Double.doubleToLongBits(density);
    h *= 1000003;
    h ^= (Double.doubleToLongBits(value) >>> 32) ^ Double.doubleToLongBits(value);
    return h;
  }

}
