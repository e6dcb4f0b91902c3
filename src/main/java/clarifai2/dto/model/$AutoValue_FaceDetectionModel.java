/*
 * Represents a face detection model as seven final values: id, name, creation date, app id, model
 * version, output info and client. It implements FaceDetectionModel's abstract accessors plus
 * toString, equals and hashCode over those values. Callers build one through the nested Builder,
 * which copies or sets values and, in build(), demands an id and a client before calling the
 * AutoValue_FaceDetectionModel constructor. That constructor repeats the null checks, so id and
 * client are never null on a finished model.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

/**
 * Silences every compiler warning for this class.
 */
@SuppressWarnings("all")
abstract class $AutoValue_FaceDetectionModel extends FaceDetectionModel {
  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  $AutoValue_FaceDetectionModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // id and client are mandatory. A null for either throws NullPointerException here, since
    // equals and hashCode call methods on them unguarded.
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
   * Package-private override: together with client(), it is hidden from callers outside
   * clarifai2.dto.model.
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
    return "FaceDetectionModel{"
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
   * Matches against any FaceDetectionModel through its accessors. Nullable fields are equal when
   * both are null or when equals says so. The client is part of the comparison, so the same data
   * held with different clients does not match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FaceDetectionModel) {
      FaceDetectionModel that = (FaceDetectionModel) o;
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
    // Combines the same seven fields as equals in the same order, so equal models produce equal
    // hashes. Each step multiplies by 1000003 and XORs in one hash, with null as 0 and overflow
    // wrapping. An id of "a" (hash 97) leaves 999970 after the first step.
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
   * Stores whatever each setter receives, including null, and returns itself so calls can be
   * chained. Checks happen only in build().
   */
  static final class Builder implements FaceDetectionModel.Builder {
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
     * Preloads all seven values from an existing model, so changing one field and calling build()
     * gives a new model that differs only there.
     */
    Builder(FaceDetectionModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }

    @Override
    public FaceDetectionModel.Builder id(String id) {
      this.id = id;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }

    @Override
    public FaceDetectionModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }

    @Override
    public FaceDetectionModel build() {
      // Builds a list of every required field still null, so that the single IllegalStateException
      // names all of them, for example "Missing required properties: id client". This happens
      // before the constructor would throw its own NullPointerException.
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
      return new AutoValue_FaceDetectionModel(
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
