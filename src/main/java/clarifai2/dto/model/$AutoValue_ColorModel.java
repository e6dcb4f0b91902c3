/*
 * Stores the id, name, creation date, app id, model version, output info and client of a color
 * model, and implements ColorModel's abstract accessors, toString, equals and hashCode over them.
 * Instances come from the constructor directly or from the nested Builder. The Builder collects
 * values one setter at a time and in build() refuses to go on without an id and a client before
 * handing everything to AutoValue_ColorModel. The constructor itself repeats the same two null
 * checks.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

abstract class $AutoValue_ColorModel extends ColorModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  $AutoValue_ColorModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // Only id and client are required. Rejecting a null here keeps equals and hashCode, which
    // dereference both fields, from failing later.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    if (client == null) {
      throw new NullPointerException("Null client");
    }
    this.client = client;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Override
  public String appID() {
    return appID;
  }

  @Override
  public ModelVersion modelVersion() {
    return modelVersion;
  }

  /**
   * This accessor and client() carry no public modifier, so code outside clarifai2.dto.model
   * cannot read them.
   */
  @Override
  OutputInfo _outputInfo() {
    return _outputInfo;
  }

  @Override
  ClarifaiClient client() {
    return client;
  }

  @Override
  public String toString() {
    return "ColorModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  /**
   * Any ColorModel counts as a candidate, and its values are read through accessors, so other
   * implementations compare by content. Each nullable field matches only null with null. The
   * client is compared as well.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ColorModel) {
      ColorModel that = (ColorModel) o;
      return (this.id.equals(that.id()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()))
           && ((this.appID == null) ? (that.appID() == null) : this.appID.equals(that.appID()))
           && ((this.modelVersion == null) ? (that.modelVersion() == null) : this.modelVersion.equals(that.modelVersion()))
           && ((this._outputInfo == null) ? (that._outputInfo() == null) : this._outputInfo.equals(that._outputInfo()))
           && (this.client.equals(that.client()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal models get equal hashes. Each step multiplies by
    // 1000003 and XORs in one field's hash, with 0 standing for null and overflow wrapping. With
    // id "b" (hash 98), the first step yields 1000003 ^ 98 = 999969.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.appID == null) ? 0 : this.appID.hashCode();
    h *= 1000003;
    h ^= (this.modelVersion == null) ? 0 : this.modelVersion.hashCode();
    h *= 1000003;
    h ^= (this._outputInfo == null) ? 0 : this._outputInfo.hashCode();
    h *= 1000003;
    h ^= this.client.hashCode();
    return h;
  }

  /**
   * Setters overwrite one field each and return the builder for chaining. Nothing is validated
   * until build().
   */
  static final class Builder implements ColorModel.Builder {
    private String id;
    private String name;
    private Date createdAt;
    private String appID;
    private ModelVersion modelVersion;
    private OutputInfo _outputInfo;
    private ClarifaiClient client;
    Builder() {
    }
    /**
     * Takes every value of an existing model as its start, so toBuilder-style edits produce a new
     * ColorModel and leave the source unchanged.
     */
    Builder(ColorModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public ColorModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ColorModel.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public ColorModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ColorModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public ColorModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public ColorModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public ColorModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public ColorModel build() {
      // Appends each absent required name so that one exception lists all of them, for example "
      // id client" when neither was set. The IllegalStateException is raised here before the
      // constructor's null checks can fail.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.client == null) {
        missing += " client";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ColorModel(
          this.id,
          this.name,
          this.createdAt,
          this.appID,
          this.modelVersion,
          this._outputInfo,
          this.client);
    }
  }

}
