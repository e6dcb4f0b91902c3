/*
 * Holds the seven values of a demographics model in final fields, with id and client required and
 * the other five allowed to be null. Instances are made through the nested Builder: its setters
 * gather values, build() checks the two required ones and then calls the
 * AutoValue_DemographicsModel subclass, whose constructor hands everything back to the constructor
 * here. Accessors return the stored references unchanged, and toString, equals and hashCode walk
 * the values in one fixed order.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

abstract class $AutoValue_DemographicsModel extends DemographicsModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  $AutoValue_DemographicsModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // id and client are rejected when null so that equals and hashCode can call methods on them
    // without a null test; the other five are stored as given, null included.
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
    // String concatenation prints a null value as the text null, and client appears through its
    // own toString.
    return "DemographicsModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DemographicsModel) {
      DemographicsModel that = (DemographicsModel) o;
      // Any DemographicsModel is accepted and read through its accessors; for name, createdAt,
      // appID, modelVersion and _outputInfo, two nulls count as equal.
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
    // Each step multiplies by 1000003 and then XORs in the next hash, with 0 for a null value, and
    // int overflow simply wraps. For an id of "a" (hash 97), the first step gives 1 * 1000003 =
    // 1000003, and 1000003 ^ 97 = 999970, which is multiplied again before name is mixed in.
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
   * Each setter stores its argument, null included, and returns this so calls can be chained;
   * nothing is checked until build().
   */
  static final class Builder implements DemographicsModel.Builder {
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
     * Takes the values returned by the source's accessors without copying them, so a caller can
     * change a few values and build a new model.
     */
    Builder(DemographicsModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public DemographicsModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public DemographicsModel.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public DemographicsModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public DemographicsModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public DemographicsModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public DemographicsModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public DemographicsModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public DemographicsModel build() {
      // Each absent required value is appended with a leading space, so with neither set the
      // message reads "Missing required properties: id client".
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
      // Both required values are non-null at this point, so the constructor's NullPointerException
      // checks are not reached on this path.
      return new AutoValue_DemographicsModel(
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
